/*
 * Drives the note screen end to end for replies and media. Each test seeds a note and replies on
 * host.server's notes store and opens ShowNoteActivity with a noteId extra. It waits until the
 * fragment has its note info and the page has received an insertJson script, then acts through
 * views, the reply panel and the long-press menu. Checks read both sides: the server's replies and
 * stored uploads, and the fragment's fields and laid-out rows. open sets the controller and
 * fragment fields that every helper reads, so each test calls it before using them.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideo2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.bridge.JsBridge;
import note.detail.NoteDetailFragment;
import standin.Accounts;
import standin.Notes;
import testutil.AppHost;
import testutil.NoteScreen;
import testutil.PageScripts;

/**
 * Replies, their menu, voice and video on the note screen, with the server stand-in behind it and
 * a page that loads at once and keeps the scripts it is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class NoteRepliesAndMediaTest {

    /**
     * Provides host.server, whose notes, accounts and uploads the tests seed and then read back.
     */
    @Rule
    public AppHost.SignedIn host = new AppHost.SignedIn();

    /**
     * Set by open; rows, menu and the tests reach the activity and its window through it.
     */
    private ActivityController<ShowNoteActivity> controller;
    private NoteDetailFragment fragment;

    private Notes notes() {
        return host.server.notes;
    }

    /**
     * Returns only once the fragment holds noteInfo and the page has been sent at least one
     * insertJson script, so later steps act on a loaded note.
     */
    private NoteDetailFragment open(String noteId) {
        Bundle extras = new Bundle();
        extras.putString("noteId", noteId);
        controller = NoteScreen.open(new Intent().putExtras(extras));
        fragment = NoteScreen.fragment(controller);
        AppHost.idleUntil(() -> fragment.noteInfo != null && !PageScripts.find("zss_editor.insertJson").isEmpty());
        return fragment;
    }

    /** The texts of the reply list, laid out as on a phone's screen. */
    private List<String> rows() {
        // Lays out the whole window at exactly 1080 by 20000 pixels, so the RecyclerView binds as
        // many rows as that height holds rather than a single screenful, and getChildCount sees
        // them.
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        // Reads only the list's direct children, one text per row, in layout order.
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            texts.add(text(fragment.recyclerView.getChildAt(i)));
        }
        return texts;
    }

    /** A reply row's content, or a text row's text. */
    private static String text(View row) {
        // A ViewGroup row whose second child is a TextView gives that child's text. Any other
        // ViewGroup, such as one with a single child, falls through and yields the empty string.
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 && ((ViewGroup) row).getChildAt(1) instanceof TextView) {
            return ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
        }
        return row instanceof TextView ? ((TextView) row).getText().toString() : "";
    }

    /** Long-presses the reply row with this text and picks the menu item with this label. */
    private void menu(String reply, String label) {
        // Lays out first, so the row being sought is a bound child of the list.
        rows();
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            View row = fragment.recyclerView.getChildAt(i);
            // Every row with matching text gets a long press. If texts repeat, more than one
            // dialog may open, and only the latest is used below.
            if (reply.equals(text(row))) {
                row.performLongClick();
            }
        }
        // Uses the most recent AlertDialog, so the long press must have shown one. If the label is
        // missing, the assertion fails with the item list as its message; otherwise the item is
        // clicked by its index.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = java.util.Arrays.asList(shadowOf(dialog).getItems());
        assertTrue(items.toString(), items.contains(label));
        shadowOf(dialog).clickOnItem(items.indexOf(label));
    }

    private JsBridge page() {
        return NoteScreen.page(fragment);
    }

    private String me() {
        return host.server.accounts.signInPuid;
    }

    /**
     * Two top-level replies (parent 0) by the signed-in account, so the first reply a test sends
     * is index 2 in replies(note).
     */
    private Notes.Note note() {
        Notes.Note note = notes().addNote(me(), "光合作用", "<p>叶片</p>");
        notes().addReply(note.cid, me(), 0, "第一条");
        notes().addReply(note.cid, me(), 0, "第二条");
        return note;
    }

    /** The note's replies on the server. */
    private List<Notes.Reply> replies(Notes.Note note) {
        // Filters the server's whole reply list by the note's cid and keeps insertion order, which
        // the index lookups in the tests rely on.
        return notes().replies.stream().filter(r -> r.cid.equals(note.cid)).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Waits for the reply panel's view, types and sends, then returns only after replyFragment is
     * back to null, which the tests take as the send having finished.
     */
    private void send(String text) {
        AppHost.idleUntil(() -> fragment.replyFragment != null && fragment.replyFragment.getView() != null);
        View panel = fragment.replyFragment.getView();
        ((EditText) panel.findViewById(R.id.et_reply)).setText(text);
        panel.findViewById(R.id.btn_send).performClick();
        AppHost.idleUntil(() -> fragment.replyFragment == null);
    }

    @Test
    public void aReplyIsPostedListedAndCounted() {
        Notes.Note note = note();
        open(note.cid);
        fragment.replyHintView.performClick();
        send("叶绿素");
        // Index 2 follows the two replies seeded by note().
        assertEquals("叶绿素", replies(note).get(2).content);
        assertTrue(rows().toString(), rows().contains("叶绿素"));
        // The count row reads "评论 3": two seeded replies plus this one.
        assertTrue(rows().toString(), rows().stream().anyMatch(row -> row.startsWith("评论 3")));
        assertEquals(3, fragment.noteInfo.getReply_count());
        // a reply to that reply goes under it on the server and in the list
        menu("叶绿素", "回复");
        send("红光");
        // The nested reply is index 3, and its parentId is the id of the reply at index 2.
        assertEquals(replies(note).get(2).id, replies(note).get(3).parentId);
        assertTrue(rows().toString(), rows().contains("红光"));
        // The count stays 3 after the nested reply, so noteInfo's reply count covers top-level
        // replies only.
        assertEquals(3, fragment.noteInfo.getReply_count());
    }

    @Test
    public void anUnsentReplyStaysAsTheDraftHint() {
        Notes.Note note = note();
        open(note.cid);
        fragment.replyHintView.performClick();
        AppHost.idleUntil(() -> fragment.replyFragment != null && fragment.replyFragment.getView() != null);
        ((EditText) fragment.replyFragment.getView().findViewById(R.id.et_reply)).setText("未完");
        // Back closes the panel without sending. The typed text becomes the hint, and the server
        // still has just the two seeded replies.
        controller.get().onBackPressed();
        AppHost.idleUntil(() -> fragment.replyFragment == null);
        assertEquals("未完", fragment.replyHintView.getHint().toString());
        assertEquals(2, replies(note).size());
        // the panel opens with the draft, and sending clears it
        fragment.replyHintView.performClick();
        AppHost.idleUntil(() -> fragment.replyFragment != null && fragment.replyFragment.getView() != null);
        assertEquals("未完", ((EditText) fragment.replyFragment.getView().findViewById(R.id.et_reply)).getText().toString());
        send("写完了");
        // Once the draft is sent, the hint falls back to the default "写评论…".
        assertEquals("写评论…", fragment.replyHintView.getHint().toString());
    }

    @Test
    public void aPhotoTakenThroughTheFileProviderGoesWithTheReply() throws Exception {
        // the app's folder as this test's application has it (an earlier test may have set it)
        java.io.File root = app.main.files.AppDirs.rootDir;
        // The field is static and outlives the test, so the old value is kept and restored in
        // finally. Meanwhile the camera file is created under this application's files dir.
        app.main.files.AppDirs.rootDir = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
        try {
            Notes.Note note = note();
            open(note.cid);
            controller.get().findViewById(R.id.rlTakePhoto).performClick();
            // The tap starts the camera with a plain startActivity. Its output extra is a content
            // Uri under the app's own provider authority.
            Intent camera = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
            Uri output = camera.getParcelableExtra("output");
            assertEquals("com.elnoren.mobile.appFileProvider", output.getAuthority());
            // the camera writes the photo; back on the screen it goes with a reply
            java.nio.file.Files.write(fragment.cameraPhoto.toPath(), new byte[]{1, 2, 3});
            // The three bytes written to cameraPhoto are what the upload size check below expects,
            // so the file is filled before the OK result is delivered with null data.
            shadowOf(controller.get()).receiveResult(camera, android.app.Activity.RESULT_OK, null);
            send("照片");
            Notes.Reply reply = replies(note).get(2);
            assertEquals("照片", reply.content);
            // The reply's first image key finds the stored upload, and its size of 3 matches the
            // bytes written.
            assertEquals(3, host.server.uploads.files.get(reply.images.get(0)).size);
        } finally {
            app.main.files.AppDirs.rootDir = root;
        }
    }

    @Test
    public void aReplysMenuEditsPinsPraisesReportsAndDeletes() {
        // A second account, so the menu is checked on replies the signed-in user does not own as
        // well.
        Accounts.User other = host.server.accounts.add(new Accounts.User("10002", "20002", "1001", "李同学"));
        Notes.Note note = notes().addNote(me(), "光合作用", "<p>叶片</p>");
        Notes.Reply mine = notes().addReply(note.cid, me(), 0, "我的评论");
        Notes.Reply theirs = notes().addReply(note.cid, other.puid, 0, "别人的评论");
        // Nested under theirs (parentId = theirs.id), for the delete cascade at the end.
        notes().addReply(note.cid, other.puid, theirs.id, "楼中楼");
        open(note.cid);
        // Waits on laid-out rows, not only on loading, because menu needs bound rows to
        // long-press.
        AppHost.idleUntil(() -> rows().contains("别人的评论"));

        menu("我的评论", "编辑");
        send("改过的评论");
        // mine is the server's own object, so the edit shows in its content field directly.
        assertEquals("改过的评论", mine.content);
        assertTrue(rows().contains("改过的评论"));

        menu("别人的评论", "置顶");
        // Waits until both the server object and the fragment's copy have top 1, so the next menu
        // is built from the pinned state and offers "取消置顶".
        AppHost.idleUntil(() -> theirs.top == 1 && fragment.replies.stream().anyMatch(r -> r.getId() == theirs.id && r.getTop() == 1));
        menu("别人的评论", "取消置顶");
        AppHost.idleUntil(() -> theirs.top == 0 && fragment.replies.stream().anyMatch(r -> r.getId() == theirs.id && r.getTop() == 0));

        // Runs any main-thread task posted with a delay of up to one second before the praise
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        menu("别人的评论", "点赞");
        // The praise counts only once the server's praisers include the signed-in puid and the
        // fragment's copy shows a praise count of 1.
        AppHost.idleUntil(() -> theirs.praisers.contains(me())
                && fragment.replies.stream().anyMatch(r -> r.getId() == theirs.id && r.getPraiseCount() == 1));

        menu("别人的评论", "举报");
        // Report starts GroupReportActivity, whose args bundle carries the reply id as sourceId
        // and "commonReply" as type.
        Intent report = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(GroupReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(theirs.id, report.getBundleExtra("args").getLong("sourceId"));
        assertEquals("commonReply", report.getBundleExtra("args").getString("type"));

        // a reply under another one goes alone; a top-level one takes its replies along
        menu("楼中楼", "删除");
        AppHost.idleUntil(() -> !rows().contains("楼中楼"));
        // Deleting the nested reply takes only itself: three replies become 2.
        assertEquals(2, replies(note).size());
        menu("别人的评论", "删除");
        AppHost.idleUntil(() -> !rows().contains("别人的评论"));
        // Deleting theirs leaves only mine, and the count row reads "评论 1 "; the trailing space
        // keeps it from also matching, for example, "评论 10".
        assertEquals(1, replies(note).size());
        assertTrue(rows().toString(), rows().stream().anyMatch(row -> row.startsWith("评论 1 ")));
    }

    @Test
    public void aNoteVideoOpensFullScreenAndItsPlayTimeGoesBackToThePage() {
        open(note().cid);
        // Calls the bridge as the page would, with an attachment JSON for cid V1 and a position of
        // 12, which must arrive as the playPosition extra.
        page().openVideo("{\"attachmentType\":51,\"cid\":\"V1\"}", 12L);
        // The player is started for result after main-looper work, so the test waits until it is
        // queued.
        AppHost.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(AttachmentVideo2Activity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12L, started.intent.getLongExtra("playPosition", 0));
        // Sends back playTime 2500 for V1. The script the page must then receive carries 2 for
        // that 2500.
        shadowOf(controller.get()).receiveResult(started.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("playTime", 2500L).putExtra("cid", "V1"));
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.exitFullscreen('V1',2)").isEmpty());
    }
}
