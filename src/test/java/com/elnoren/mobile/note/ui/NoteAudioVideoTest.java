/*
 * Runs the note screen under Robolectric to check voice and video attachments on both sides of the
 * page bridge. Each test seeds `host.server` and registers media durations with
 * `ShadowMediaPlayer` so the player can prepare. It then opens `ShowNoteActivity` through
 * `open()`, drives it with `JsBridge` calls or JavaScript callbacks, and waits for the scripts
 * that `PageScripts` records. Only `open()` sets the `controller` and `fragment` fields, so
 * `page()`, `pageView()` and every assertion on the screen must come after it.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.Note;
import com.elnoren.webkit.layer.view.VideoDomView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.nio.file.Files;
import java.time.Duration;

import app.common.bridge.JsBridge;
import app.core.base.util.ScreenUtils;
import attachment.videocache.VideoDataCache;
import attachment.videoplayer.VideoViewHolder;
import cloud.belrafen.auth.TokenManager;
import note.detail.NoteDetailFragment;
import note.store.LocalNoteStore;
import standin.Cloud;
import standin.Notes;
import testutil.AppHost;
import testutil.NoteScreen;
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

    /**
     * Waits until the fragment holds the note info and the body has been sent to the page through
     * `zss_editor.insertJson`, so later bridge calls act on a page that already has its content.
     */
    private void open(String noteId) {
        Bundle extras = new Bundle();
        extras.putString("noteId", noteId);
        controller = NoteScreen.open(new Intent().putExtras(extras));
        fragment = NoteScreen.fragment(controller);
        AppHost.idleUntil(() -> fragment.noteInfo != null && !PageScripts.find("zss_editor.insertJson").isEmpty());
    }

    private JsBridge page() {
        return NoteScreen.page(fragment);
    }

    private Notes.Note note() {
        // Adds a new note to the server, owned by the signed-in user, each time it is called;
        // callers read its `cid` to open it.
        return host.server.notes.addNote(host.server.accounts.signInPuid, "朗读", "<p>课文</p>");
    }

    @Test
    public void aVoiceOfTheNotePlaysAndThePageHearsItsProgressAndEnd() throws Exception {
        File voice = File.createTempFile("voice", ".amr");
        // The file must exist with some content for the player to be handed a real local path; one
        // byte is enough because the shadow player only looks up the path.
        Files.write(voice.toPath(), new byte[]{1});
        // A 2600 ms duration with no preparation delay. The progress checks below depend on this
        // length: after 1 s the expected total is 2, the 2600 ms counted in whole seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2600, 0));
        open(note().cid);
        // The attachment points the player at the temp file through its local path, under cid
        // `A1`, which every expected script below names.
        String att = "{\"attachmentType\":26,\"cid\":\"A1\",\"att_voice\":{\"local_Path\":\""
                + voice.getAbsolutePath() + "\"}}";
        // Asks to play the attachment the way the page does, passing it both alone and as the one
        // entry of the list that pairs the key `"[1]"` with its JSON.
        page().playVoiceAttachments(0, new int[]{1}, att, "[[\"[1]\"," + JSONObject.quote(att) + "]]");
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.playVoice('A1')").isEmpty());
        // Moves the main looper's clock 1 s, so the player has a progress tick to report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.playProgress('A1', 1, 2)").isEmpty());
        // The message prints every recorded script, so a failure shows what the page was sent
        // instead.
        assertTrue(PageScripts.scripts.toString(), !PageScripts.find("zss_editor.onMarktimeCur('A1', '0')").isEmpty());
        // Two more seconds bring the clock to 3 s, past the 2600 ms end. Progress then goes back
        // to 0 of 2, and the voice is paused and reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.playProgress('A1', 0, 2)").isEmpty());
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.pauseVoice('A1')").isEmpty());
        assertTrue(!PageScripts.find("zss_editor.resetVoice('A1')").isEmpty());
    }

    /**
     * Overlays such as `VideoDomView` are added as children of this inner `WebView`, so the test
     * reads their placement from it.
     */
    private WebView pageView() {
        return fragment.headerView.getPreloadWebView().getWebView();
    }

    @Test
    public void anInlineVideoPlaysOverItsPlaceInThePage() throws Exception {
        // Clears the token and video caches so an entry left by another test cannot answer the
        // lookup; otherwise the check that exactly one media query was made could fail.
        TokenManager.tokenCache.clear();
        VideoDataCache.getInstance().clear();
        // Registers the cloud media for resource `r-o1` and object `o1`, and takes its `hd` URL.
        // The player needs a 60 s duration registered for that URL before it can play it.
        String hd = host.server.cloudMedia.add(host.server.accounts.signInPuid, "r-o1", "o1").hd;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(hd), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The authority is `"1"` only while the screen opens, and the `finally` puts it back to
        // `"0"` even if opening throws, so later tests start from the default.
        PageScripts.authority = "1";
        try {
            open(note().cid);
        } finally {
            PageScripts.authority = "0";
        }
        // the body is laid out in the page, which tells where its video is
        PageScripts.contentHeight = 1200;
        pageView().requestLayout();
        NoteScreen.until(() -> "javascript:getAttachmentInfo()".equals(shadowOf(pageView()).getLastEvaluatedJavascript()));
        String video = "{\"cid\":\"c1\",\"attachmentType\":29,\"att_video\":{\"objectId2\":\"o1\",\"resid\":\"r-o1\",\"isMirror\":1}}";
        // Answers that call with one video at (0, 100) sized 320×180. The bounds are in dp: the
        // assertions expect `dp2px` of 100 and 320 in the overlay's layout params.
        shadowOf(pageView()).getLastEvaluatedJavascriptCallback().onReceiveValue("[{\"cid\":\"c1\",\"attType\":1,\"attStr\":"
                + JSONObject.quote(video) + ",\"domBounds\":{\"x\":0,\"y\":100,\"width\":320,\"height\":180}}]");
        // A single child means exactly one overlay was placed for the one attachment reported.
        AppHost.idleUntil(() -> pageView().getChildCount() == 1);
        VideoDomView overlay = (VideoDomView) pageView().getChildAt(0);
        AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(ScreenUtils.dp2px(controller.get(), 100), place.y);
        assertEquals(ScreenUtils.dp2px(controller.get(), 320), place.width);
        // a long press shows the video's popup; the screen takes none within 500 ms of the list's
        // last layout by the wall clock, which the looper's clock does not move
        Thread.sleep(500);
        overlay.performLongClick();
        NoteScreen.until(() -> fragment.popupWindow != null && fragment.popupWindow.isShowing());
        // The play button inside the overlay starts its own video view. The test waits until that
        // player reports playing.
        overlay.findViewById(R.id.iv_play).performClick();
        AppHost.idleUntil(() -> overlay.videoView != null && overlay.videoView.player.isPlaying());
        // Exactly one query to the cloud media endpoint shows the video URL was resolved once for
        // this play.
        assertEquals(1, host.server.cloudMedia.queries);
        // Tears down the video view held for this activity so its player does not carry over into
        // the next test.
        VideoViewHolder.destroyVideoView(controller.get());
    }

    @Test
    public void aNoteVideoPlaysWithTheTimeMarksOfThePageAndSeeksToOne() {
        TokenManager.tokenCache.clear();
        String me = host.server.accounts.signInPuid;
        // Uploads a one-byte file to the cloud, then registers its download URL with a 60 s
        // duration so the player can prepare it.
        Cloud.Item file = host.server.cloud.add(Cloud.PAN_HOST, me, "", "实验.mp4", new byte[]{1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://" + Cloud.PAN_HOST + "/download?objectid=" + file.objectId),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Notes.Note note = note();
        // Adds to the server note a video attachment that refers to the cloud file through
        // `objectId2`, under cid `V1`.
        Map<String, Object> video = new HashMap<>();
        video.put("attachmentType", 51);
        video.put("cid", "V1");
        video.put("att_noteVideo", Collections.singletonMap("objectId2", file.objectId));
        note.attachments.add(video);
        // Keeps a local copy of the note, since the edit step at the end needs the note stored on
        // the device.
        Note local = new Note();
        local.setCid(note.cid);
        LocalNoteStore.getInstance(RuntimeEnvironment.getApplication()).saveNote(local);
        open(note.cid);
        // the page holds marks at 2 s and 30 s for the video
        NoteScreen.until(() -> PageScripts.find("javaJs.onResult('").stream().anyMatch(s -> s.contains("getAllmarkTimeString('V1')")));
        // `split("'")[1]` takes the text between the first pair of single quotes in the recorded
        // script. That text is the id that must be passed back to `onResult` for the answer to
        // reach the request.
        String asked = PageScripts.find("javaJs.onResult('").stream().filter(s -> s.contains("getAllmarkTimeString")).findFirst().get();
        page().onResult(asked.split("'")[1], "[2,30]");
        // With marks at 2 s and 30 s and playback at the start, the current mark is reported as
        // index `'0'`.
        NoteScreen.until(() -> !PageScripts.find("zss_editor.onMarktimeCur('V1', '0')").isEmpty());
        assertEquals(View.VISIBLE, fragment.videoView.getVisibility());
        // Seeking to 30 s lands on the second mark, so the page is told index `'1'`.
        page().seekVideo(30, "60");
        NoteScreen.until(() -> !PageScripts.find("zss_editor.onMarktimeCur('V1', '1')").isEmpty());
        // the video note opens in the video note editor, with its video
        AppHost.idleUntil(() -> System.currentTimeMillis() - fragment.lastClickTime >= 500);
        page().onButtonClick("BUTTON_EDIT", "{\"status\":\"\"}");
        // The editor is started for a result. `peekNext…` only checks for it here; the next line
        // takes it off the queue.
        AppHost.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        Intent editor = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(CreateVideoNoteActivity.class.getName(), editor.getComponent().getClassName());
        // The video attachment is handed to the editor as a parcelable extra, and its cid must
        // match the one on the page.
        assertEquals("V1", editor.<Attachment>getParcelableExtra("videoAttachment").getCid());
    }
}
