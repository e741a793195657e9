/*
 * Exercises the note screen's body interactions under Robolectric: a video upload with a retry,
 * taps that open popups, viewers, links and the clipboard, screen cast remote control, PPT
 * activity data, and reporting another user's note. Each test seeds `host.server`, opens
 * `ShowNoteActivity` through `open()`, which also sets the shared `controller` and `fragment`
 * fields, and then calls bridge methods or fragment callbacks. It asserts on recorded page
 * scripts, started intents and requests the server received. `ClassCastScreenManager` is a
 * singleton, so the cast tests either query its status first or reset its instance.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.view.ScreenCastController;
import com.elnoren.webkit.layer.bean.AttachmentDom;
import com.elnoren.webkit.layer.view.VideoDomView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;



import org.robolectric.shadows.ShadowDialog;


import java.io.File;
import java.io.FileOutputStream;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.attachment.VideoAttachmentUtil;
import app.attachment.VideoAttachmentUtilTest;
import app.attachment.upload.VideoUploadManager;
import app.common.bridge.JsBridge;
import app.main.client.common.AttachmentSource;
import app.util.json.GsonHolder;
import note.detail.NoteDetailFragment;
import standin.Accounts;
import standin.Notes;
import testutil.AppHost;
import testutil.NoteScreen;
import testutil.PageScripts;

/**
 * Uploads into a note, taps in its body, screen cast and the page's PPT activity data, on the
 * note screen with the server stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class NoteBodyActionsTest {

    @Rule
    public AppHost.SignedIn host = new AppHost.SignedIn();

    private ActivityController<ShowNoteActivity> controller;
    private NoteDetailFragment fragment;

    /**
     * Adds a note with this title to the server, owned by whichever user `puid` names, so a test
     * can open its own note or another user's.
     */
    private Notes.Note note(String puid, String content) {
        return host.server.notes.addNote(puid, "光合作用", content);
    }

    private NoteDetailFragment open(Notes.Note note) {
        // `VideoUploadManager.listeners` is static and outlives each test. It is emptied before
        // opening, so only listeners from this screen are registered.
        VideoUploadManager.listeners.clear();
        controller = NoteScreen.open(new Intent().putExtra("noteId", note.cid));
        fragment = NoteScreen.fragment(controller);
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.insertJson").isEmpty());
        return fragment;
    }

    private JsBridge page() {
        return NoteScreen.page(fragment);
    }

    /**
     * Walks the view tree depth-first and clicks every `TextView` whose text equals `text`, not
     * just the first. A tree with no match is left untouched.
     */
    private static void click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private Intent started() {
        // Removes and returns the next activity the screen started, or `null` if there is none.
        // Calling it twice gives two different intents.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void aVideoInsertedUploadsAndAFailedOneRetriesFromItsOverlay() throws Exception {
        // The upload queue and the compressing flag are static. Resetting them keeps a previous
        // test's pending or compressing upload from holding this one back.
        VideoUploadManager.uploadQueue.clear();
        VideoUploadManager.compressing = false;
        open(note(host.server.accounts.signInPuid, "<p>实验</p>"));
        File file = VideoAttachmentUtilTest.makeVideo(controller.get(), "lab.mp4");
        Attachment video = VideoAttachmentUtil.buildUploadAttachment(controller.get(), Uri.fromFile(file), "x", AttachmentSource.NOTE).getAttachment();
        video.setCid("v1");
        // Truncates the video file to zero bytes after the attachment is built, so the first
        // upload attempt fails.
        new FileOutputStream(file).close();
        // Builds the overlay by hand for cid `v1`, wires it to the fragment's video listener and
        // registers it with the view model, so upload progress for `v1` reaches it.
        VideoDomView overlay = new VideoDomView(controller.get());
        AttachmentDom dom = new AttachmentDom();
        dom.setCId("v1");
        dom.setAttachment(video);
        overlay.setAttachmentDom(dom);
        overlay.setVideoListener(fragment.videoDomListener);
        fragment.attachmentViewModel.addView(overlay);

        page().insertAttachment(GsonHolder.toJson(video));
        // The failed first attempt is reported to the page through `openProgress` for `v1`, and
        // the overlay then shows its retry view.
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.openProgress('v1',0,1,2,").isEmpty());
        View retry = overlay.coverView.findViewById(R.id.upload_error);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Writes 20000 bytes so the retried upload has real content. The server check below
        // expects exactly that size.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[20000]);
        }
        retry.performClick();
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.updateVideo").isEmpty());
        // After the retry, the page's attachment gains an `objectId2` from the server, which
        // starts with `obj`.
        assertTrue(PageScripts.find("zss_editor.updateAttachment").get(0).contains("\"objectId2\":\"obj"));
        // `assertFalse(noneMatch(...))` means at least one `openProgress` call for `v1` carried
        // `,1,` after the retry.
        assertFalse(PageScripts.find("zss_editor.openProgress('v1',").stream().noneMatch(s -> s.contains(",1,")));
        // The server must hold a file of type `"1"` with the 20000 bytes written above.
        assertTrue(host.server.uploads.files.values().stream().anyMatch(f -> "1".equals(f.type) && f.size == 20000));
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void tapsInTheBodyShowPopupsPreviewImagesFollowLinksAndCopyHtml() throws Exception {
        Notes.Note note = note(host.server.accounts.signInPuid, "<p>直播</p>");
        Map<String, Object> live = new LinkedHashMap<>();
        live.put("attachmentType", 15);
        live.put("cid", "live1");
        // A live-course attachment with status 1. The popup is expected to push that status back
        // to the page as `livestatus` 1.
        live.put("att_chat_course", Collections.singletonMap("status", 1));
        note.attachments.add(live);
        // The authority is raised only for opening and set back to `"0"` straight after.
        PageScripts.authority = "1";
        open(note);
        PageScripts.authority = "0";
        WebView web = fragment.headerView.getPreloadWebView().getWebView();
        // Taps within half a second of the list's last scroll are ignored: the user taps later.
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // 600 ms of wall-clock time clears the 500 ms window after the layout just forced.
        Thread.sleep(600);

        // The page asks for this attachment's popup at y 100. The fragment shows `popupWindow` and
        // sends the live status of `live1` to the page.
        page().showAttachmentPopup(GsonHolder.toJson(live), 100);
        AppHost.idleUntil(() -> fragment.popupWindow != null && fragment.popupWindow.isShowing());
        assertEquals("javascript:zss_editor.liveStatus('live1',{\"livestatus\":1})", PageScripts.find("zss_editor.liveStatus").get(0));

        // Sleeps again before each bridge tap so each one is past the 500 ms window and not
        // dropped.
        Thread.sleep(600);
        page().showImageMenu("w1", 40, "叶片图");
        // The image menu's first item is labelled 复制 (copy). Clicking it puts the image's text,
        // the third argument, on the clipboard.
        AppHost.idleUntil(() -> fragment.popupWindow.getContentView() instanceof ViewGroup
                && "复制".contentEquals(((TextView) ((ViewGroup) fragment.popupWindow.getContentView()).getChildAt(0)).getText()));
        ((ViewGroup) fragment.popupWindow.getContentView()).getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("叶片图", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Thread.sleep(600);
        page().showFilePopup("f1", 80, 30);
        // The file popup is shown with its content's minimum height equal to the height passed in,
        // 80.
        AppHost.idleUntil(() -> fragment.popupWindow.isShowing() && fragment.popupWindow.getContentView().getMinimumHeight() == 80);

        // Tapping image 1 of two opens the image viewer at position 1 with the whole list of 2.
        page().notifyImageClick(new String[]{"http://pic.example/a.png", "http://pic.example/b.png"}, 1);
        AppHost.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        Intent viewer = started();
        assertEquals(TopicImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(2, ((List<?>) viewer.getSerializableExtra("imageList")).size());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "www.plants.example/leaf"));
        assertEquals("http://www.plants.example/leaf", ((WebViewerParams) started().getSerializableExtra("webViewerParams")).getUrl());
        // A `tel:` link is handled too and opens the dialer with the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        ((NoteDetailWebView) web).selectionCallback.onContentSelected("<b>叶绿素</b>", "叶绿素");
        assertEquals("<b>叶绿素</b>", clipboard.getPrimaryClip().getItemAt(0).getHtmlText());
        assertEquals("叶绿素", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCastShowsTheRemoteWhoseButtonsReachTheCastServiceAndTheDialogClosesIt() {
        ClassCastScreenManager cast = ClassCastScreenManager.getInstance();
        // Turns the server's cast on and queries it, so the manager's status is 1 before the note
        // opens.
        host.server.screenCast.status = 1;
        cast.queryCastStatus(RuntimeEnvironment.getApplication(), "", true, -1, null);
        AppHost.idleUntil(() -> cast.getStatus() == 1);
        Notes.Note note = note(host.server.accounts.signInPuid, "<p>投屏</p>");
        open(note);
        // Opening a note while a cast is on sends `/screen/url` with the note's cid as `url` and
        // `opt` 1.
        AppHost.idleUntil(() -> host.server.screenCast.last("/screen/url") != null);
        assertEquals(note.cid, host.server.screenCast.last("/screen/url").params.get("url"));
        assertEquals("1", host.server.screenCast.last("/screen/url").params.get("opt"));
        ScreenCastController remote = fragment.screenCastController;
        assertEquals(View.VISIBLE, remote.getVisibility());

        // A shown keyboard of height 600 hides the remote, and hiding the keyboard shows it again.
        fragment.keyboardListener.onKeyboardChanged(controller.get(), true, 600);
        assertEquals(View.GONE, remote.getVisibility());
        fragment.keyboardListener.onKeyboardChanged(controller.get(), false, 0);
        assertEquals(View.VISIBLE, remote.getVisibility());

        // The remote's children 1 and 4 send `/screen/control` with directions -1 and 1. The list
        // is sorted so arrival order does not matter: `"-1 …"` sorts before `"1 …"` because `-`
        // comes before `1`.
        remote.getChildAt(1).performClick();
        remote.getChildAt(4).performClick();
        AppHost.idleUntil(() -> host.server.screenCast.commands.stream().filter(c -> c.path.equals("/screen/control")).count() == 2);
        assertEquals("[-1 " + note.cid + ", 1 " + note.cid + "]", host.server.screenCast.commands.stream()
                .filter(c -> c.path.equals("/screen/control")).map(c -> c.params.get("direction") + " " + c.params.get("uuid"))
                .sorted().collect(Collectors.toList()).toString());

        // Pushes the manager's current status to the screen, whose mission control button then
        // shows the close label.
        cast.notifyListeners(controller.get());
        TextView mission = controller.get().findViewById(R.id.mission_control);
        assertEquals(controller.get().getString(R.string.mission_control_close), mission.getText().toString());
        mission.performClick();
        // Clicking the dialog item with the cast status text ends the cast on the server and in
        // the manager.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), controller.get().getString(R.string.screen_cast_status));
        AppHost.idleUntil(() -> host.server.screenCast.status == 0 && cast.getStatus() == 0);
        // Runs posted UI work so the label and the remote's visibility reflect the ended cast
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.mission_control_open), mission.getText().toString());
        assertEquals(View.GONE, remote.getVisibility());
    }

    @Test
    public void theRemoteShowsItsButtonsOnlyWhileACastIsOn() {
        // A fresh start: no cast status known yet, the stand-in's is 0 until the tap starts a cast.
        ClassCastScreenManager.instance = null;
        open(note(host.server.accounts.signInPuid, "<p>投屏</p>"));
        // The remote's first child is hidden while no cast is on.
        View previous = fragment.screenCastController.getChildAt(0);
        assertFalse(previous.isShown());

        View mission = controller.get().findViewById(R.id.mission_control);
        // The first tap starts a cast. The second opens the dialog, and its status item stops the
        // cast again, hiding the child.
        mission.performClick();
        NoteScreen.until(() -> host.server.screenCast.status == 1 && previous.isShown());
        mission.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), controller.get().getString(R.string.screen_cast_status));
        NoteScreen.until(() -> host.server.screenCast.status == 0 && previous.getVisibility() == View.GONE);
    }

    @Test
    public void pptActivitiesInTheBodyGetTheirDataInThePage() {
        Map<String, String> active = new LinkedHashMap<>();
        active.put("title", "课堂测验");
        // Seeds server activity `A7` with a title. A body paragraph carrying `data-active="A7"`
        // makes the screen fetch it and send it to the page.
        host.server.courses.pptActives.put("A7", active);
        open(note(host.server.accounts.signInPuid, "<p data-active=\"A7\">PPT</p>"));
        NoteScreen.until(() -> !PageScripts.find("zss_editor.updatePptActiveData").isEmpty());
        String script = PageScripts.find("zss_editor.updatePptActiveData").get(0);
        assertTrue(script, script.contains("\"activeId\":\"A7\"") && script.contains("课堂测验"));
    }

    @Test
    public void reportInTheSelectionMenuOpensTheReportPageForAnotherUsersNote() {
        // A second user who owns the opened note, so the signed-in user sees the note as someone
        // else's.
        host.server.accounts.add(new Accounts.User("10002", "20002", "1001", "李老师"));
        Notes.Note note = note("10002", "<p>别人的笔记</p>");
        open(note);
        NoteDetailWebView.OperationCallback menu = ((NoteDetailWebView) fragment.headerView.getPreloadWebView().getWebView()).operationCallback;
        // Reporting is offered for another user's note, and `onReport` opens the report screen
        // with the note's cid as `sourceIdstr` in the `args` bundle.
        assertTrue(menu.canReport());
        menu.onReport();
        Intent report = started();
        assertEquals(GroupReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(note.cid, report.getBundleExtra("args").getString("sourceIdstr"));
    }
}
