/*
 * Checks actions started from a note's screen under Robolectric: exporting to a cloud folder,
 * reward, recommended notes, and opening the author's login info. Each test seeds `host.server`,
 * opens `ShowNoteActivity` through `open()`, which sets `controller` and `fragment`, and triggers
 * the action through a bridge button or a list row. It then asserts on the started intent, a
 * toast, or what the server recorded. The static `row` helper is shared with `NoteEditTest`.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.common.bridge.JsBridge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import standin.Accounts;
import note.detail.NoteDetailFragment;
import standin.Notes;
import testutil.AppHost;
import testutil.NoteScreen;
import testutil.PageScripts;

/**
 * Acting on a note from its screen (export, reward, recommendations, the author's login info),
 * with the server stand-in behind it and a page that loads at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class NoteEditExtrasTest {

    @Rule
    public AppHost.SignedIn host = new AppHost.SignedIn();

    private ActivityController<ShowNoteActivity> controller;
    private NoteDetailFragment fragment;

    private NoteDetailFragment open(Bundle extras) {
        controller = NoteScreen.open(new Intent().putExtras(extras));
        fragment = NoteScreen.fragment(controller);
        // Waits for three things: the note info, the loaded replies, and the body sent to the
        // page. Tests that look for list rows need the replies loaded first.
        AppHost.idleUntil(() -> NoteDetailFragment.getNoteInfo(fragment) != null && fragment.isReplyLoaded
                && PageScripts.scripts.stream().anyMatch(script -> script.contains("zss_editor.insertJson")));
        return fragment;
    }

    private Notes.Note myNote() {
        Notes.Note note = host.server.notes.addNote(host.server.accounts.signInPuid, "光合作用", "<p>叶片</p>");
        // Gives the note one reply from its own author, so the reply list has content once loaded.
        host.server.notes.addReply(note.cid, note.puid, 0, "叶绿素吸收哪种光？");
        return note;
    }

    private NoteDetailFragment openNote(String cid) {
        Bundle extras = new Bundle();
        extras.putString("noteId", cid);
        return open(extras);
    }

    private JsBridge page() {
        return NoteScreen.page(fragment);
    }

    private Intent nextStarted() {
        // Waits for an activity started for a result, then removes it from the queue and returns
        // its intent.
        AppHost.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        return shadowOf(controller.get()).getNextStartedActivityForResult().intent;
    }

    private Accounts.User student() {
        return host.server.accounts.add(new Accounts.User("10002", "20002", "1001", "李同学"));
    }

    /** The row views of the list with this text, laid out as on a phone's screen. */
    private View row(String text) {
        return row(controller.get(), fragment.recyclerView, text);
    }

    /** The row view of a screen's list with this text, laid out as on a phone's screen. */
    static View row(android.app.Activity screen, View list, String text) {
        // Lays the whole window out 1080 wide and 20000 tall, so a long list has room to create
        // views for its rows before the text is searched for.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        return find(list, text);
    }

    /**
     * Depth-first search that returns the first `TextView` whose text exactly equals `text`, or
     * `null` when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void exportingANoteSavesItsWordFileIntoTheCloudFolderPicked() {
        Notes.Note note = myNote();
        host.server.cloudSaves.addFolder(host.server.accounts.signInPuid, "F1", "资料");
        openNote(note.cid);
        page().onButtonClick("BUTTON_EXPORT", "");
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Picks the first item of the dialog the export button opens. The saved file is then
        // expected in folder `F1`.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHost.idleUntil(() -> !host.server.cloudSaves.files.isEmpty());
        Map<String, String> saved = host.server.cloudSaves.files.get(0);
        // The saved file is named after the note's title plus `.docx`, and its content is the
        // object id of export `R1` on the server.
        assertEquals("光合作用.docx", saved.get("name"));
        assertEquals("F1", saved.get("folderId"));
        assertEquals(host.server.notes.exports.get("R1").get("objectId"), saved.get("content"));
    }

    @Test
    public void rewardOpensTheRewardPageForEachNoteOfAnotherUserAndOnlyAToastOnOnesOwn() {
        Accounts.User author = student();
        // Opens two notes by another user in turn. Each `openNote` replaces `controller` and
        // `fragment`, so each reward tap is checked on its own screen.
        for (String title : new String[] {"光合作用", "细胞呼吸"}) {
            Notes.Note note = host.server.notes.addNote(author.puid, title, "<p>叶片</p>");
            openNote(note.cid);
            page().onButtonClick("BUTTON_REWARD", "");
            AppHost.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
            Intent reward = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(WebAppViewerActivity.class.getName(), reward.getComponent().getClassName());
            WebViewerParams params = (WebViewerParams) reward.getSerializableExtra("webViewerParams");
            assertTrue(params.getUrl().endsWith("reward/index"));
            Map<String, String> fields = params.getPostFields();
            // The reward page gets its data as post fields: `category` `"9"`, the note's cid as
            // `sid`, the author's uid as `inUid`, and a `res` JSON that repeats the `sid`.
            assertEquals("9", fields.get("category"));
            assertEquals(note.cid, fields.get("sid"));
            assertEquals(author.uid, fields.get("inUid"));
            assertTrue(fields.get("res"), fields.get("res").contains("\"sid\":\"" + note.cid + "\""));
        }

        // On the user's own note the reward button only shows a toast and starts no activity.
        openNote(myNote().cid);
        page().onButtonClick("BUTTON_REWARD", "");
        AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(controller.get().getString(R.string.note_reward_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void aRecommendedNoteOpensInANewScreenAndTheShownOnesAreReportedOnLeaving() {
        Notes.Note other = host.server.notes.addNote(student().puid, "细胞呼吸", "<p>线粒体</p>");
        Notes.Recommend recommend = new Notes.Recommend();
        recommend.statId = "S1";
        recommend.resourceId = other.cid;
        host.server.notes.recommends.add(recommend);
        Bundle extras = new Bundle();
        extras.putString("noteId", myNote().cid);
        // `isShowRecommend` true makes the screen load and show the server's recommended notes
        // below the note.
        extras.putBoolean("isShowRecommend", true);
        open(extras);
        AppHost.idleUntil(() -> row("细胞呼吸") != null);
        row("细胞呼吸").performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(other.cid, opened.getStringExtra("noteId"));
        assertEquals(other.puid, opened.getStringExtra("createrPuId"));
        // The default is `true`, so this passes only if the extra is present and `false`: a note
        // opened from a recommendation does not show recommendations again.
        assertEquals(false, opened.getBooleanExtra("isShowRecommend", true));
        // Opening the recommended note is counted on the server once. The shown count is sent only
        // after the screen is destroyed.
        AppHost.idleUntil(() -> recommend.opened == 1);
        controller.pause().stop().destroy();
        AppHost.idleUntil(() -> recommend.shown == 1);
    }

    @Test
    public void theAuthorsNameOpensTheirLoginInfo() {
        Accounts.User author = student();
        openNote(host.server.notes.addNote(author.puid, "光合作用", "<p>叶片</p>").cid);
        // The user button opens the author's login info with both their `uid` and `puid`.
        page().onButtonClick("BUTTON_USER", "");
        Intent info = nextStarted();
        assertEquals(LoginInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(author.uid, info.getStringExtra("uid"));
        assertEquals(author.puid, info.getStringExtra("puid"));
    }
}
