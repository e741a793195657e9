package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.common.bridge.JsBridge;
import note.detail.NoteDetailFragment;
import standin.Notes;
import testutil.AppHost;
import testutil.PageScripts;

/**
 * A note's voice and video: the page asks to play, the player's progress and state go back to
 * the page; an inline video plays over its place; video time marks and seeks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class NoteAudioVideoTest {

    @Rule
    public AppHost.SignedIn host = new AppHost.SignedIn();

    private ActivityController<ShowNoteActivity> controller;
    private NoteDetailFragment fragment;

    private void open(String noteId) {
        PageScripts.reset();
        Bundle extras = new Bundle();
        extras.putString("noteId", noteId);
        controller = Robolectric.buildActivity(ShowNoteActivity.class, new Intent().putExtras(extras)).setup();
        fragment = (NoteDetailFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        AppHost.idleUntil(() -> fragment.noteInfo != null && !PageScripts.find("zss_editor.insertJson").isEmpty());
    }

    private JsBridge page() {
        return (JsBridge) shadowOf(fragment.headerView.getPreloadWebView().getWebView()).getJavascriptInterface("javaJs");
    }

    private Notes.Note note() {
        return host.server.notes.addNote(host.server.accounts.signInPuid, "朗读", "<p>课文</p>");
    }

    @Test
    public void aVoiceOfTheNotePlaysAndThePageHearsItsProgressAndEnd() throws Exception {
        File voice = File.createTempFile("voice", ".amr");
        Files.write(voice.toPath(), new byte[]{1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2600, 0));
        open(note().cid);
        String att = "{\"attachmentType\":26,\"cid\":\"A1\",\"att_voice\":{\"local_Path\":\""
                + voice.getAbsolutePath() + "\"}}";
        page().playVoiceAttachments(0, new int[]{1}, att, "[[\"[1]\"," + org.json.JSONObject.quote(att) + "]]");
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.playVoice('A1')").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.playProgress('A1', 1, 2)").isEmpty());
        assertTrue(PageScripts.scripts.toString(), !PageScripts.find("zss_editor.onMarktimeCur('A1', '0')").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.playProgress('A1', 0, 2)").isEmpty());
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.pauseVoice('A1')").isEmpty());
        assertTrue(!PageScripts.find("zss_editor.resetVoice('A1')").isEmpty());
    }
}
