/*
 * Opens notes added to host.server.notes on the note screen, taps its buttons or calls its page
 * script bridge, and checks the server's note state, toasts, dialogs and the result the screen
 * returns. open starts ShowNoteActivity through NoteScreen and waits until both the note info and
 * its replies have loaded, so every test opens a note before acting, and the controller and
 * fragment of the latest opened screen are kept in fields that screen() and page() read. Dialog
 * buttons are found by their text through a recursive view search, and every wait goes through
 * until, which retries idleUntil up to three times. PageScripts is installed as a Robolectric
 * shadow for the whole class.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.RewardUserListActivity;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.note.NoteInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import app.common.bridge.JsBridge;
import app.core.mobile.forward.ForwardHelper;
import app.core.mobile.note.TopicEventListener;
import app.core.mobile.note.TopicStatusManager;
import app.core.mobile.note.event.NoteDeleteEvent;
import app.core.mobile.note.event.NoteUpdateEvent;
import app.main.files.AppDirs;
import app.url.note.event.NotePraiseEvent;

import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import note.detail.NoteDetailFragment;
import standin.Notes;
import testutil.AppHost;
import testutil.NoteScreen;
import testutil.PageScripts;

/**
 * Acting on a note from its screen: praise, favourite, share, delete, restore and summaries, with
 * the server stand-in behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class NoteActionsTest {

    /**
     * The rule signs a user in around each test and owns the server that every test reaches as
     * host.server.
     */
    @Rule
    public AppHost.SignedIn host = new AppHost.SignedIn();

    /**
     * Both fields are replaced on each open, so after a second open in one test screen(), page()
     * and fragment refer to the newer screen.
     */
    private ActivityController<ShowNoteActivity> controller;
    private NoteDetailFragment fragment;

    private Notes notes() {
        return host.server.notes;
    }

    /** A note of the given user's, with two replies. */
    private Notes.Note note(String puid) {
        Notes.Note note = notes().addNote(puid, "光合作用", "<p>叶片把光变成糖。</p>");
        // The replies go onto the new note, so its reply list is loaded along with it when open
        // waits for isReplyLoaded.
        notes().addReply(note.cid, puid, 0, "叶绿素吸收哪种光？");
        notes().addReply(note.cid, puid, 0, "红光和蓝光。");
        return note;
    }

    private NoteDetailFragment open(String noteId) {
        return open(new Intent().putExtra("noteId", noteId));
    }

    private NoteDetailFragment open(Intent intent) {
        controller = NoteScreen.open(intent);
        fragment = NoteScreen.fragment(controller);
        // The note and its replies load separately; waiting for both keeps actions from running
        // against a half-built fragment.
        until(() -> NoteDetailFragment.getNoteInfo(fragment) != null && fragment.isReplyLoaded);
        return fragment;
    }

    /** Runs the main looper until cond holds, for up to 30 s: the machine may be busy. */
    private static void until(java.util.function.BooleanSupplier cond) {
        // idleUntil throws AssertionError when it gives up; the error is swallowed for i = 0 and 1
        // and rethrown on i = 2, so there are three attempts in all.
        for (int i = 0; ; i++) {
            try {
                AppHost.idleUntil(cond);
                return;
            } catch (AssertionError timedOut) {
                if (i == 2) {
                    throw timedOut;
                }
            }
        }
    }

    /** The page's script calls, as the note page makes them. */
    private JsBridge page() {
        return NoteScreen.page(fragment);
    }

    /** Taps the button with this text in the dialog on top. */
    private void tapDialog(String text) {
        // The latest dialog must be showing, and a missing button fails with its text as the
        // assertion message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }

    /**
     * Depth-first: the view itself if it is a Button with exactly this text, otherwise the first
     * match among its children in order, otherwise null.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity screen() {
        return controller.get();
    }

    /** What the note screen tells others while it runs. */
    public static class Heard implements TopicEventListener {
        /**
         * Event objects from EventBus and listener callbacks, written as "from:cid:praiseCount"
         * and "from:busy=flag", share one list in arrival order, so tests can check what came
         * first with get(0).
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onUpdate(NoteUpdateEvent event) {
            events.add(event);
        }

        @Override
        public void onNoteStatus(NoteInfo info, NotifyFrom from) {
            events.add(from + ":" + info.getCid() + ":" + info.getPraise_count());
        }

        @Override
        public void onFlagChanged(boolean flag, NotifyFrom from) {
            events.add(from + ":busy=" + flag);
        }
    }

    @Test
    public void praiseAndUnpraiseReachTheServerAndTheOtherScreens() {
        Notes.Note note = note("10001");
        open(note.cid);
        Heard heard = new Heard();
        // Registered with both TopicStatusManager and EventBus, and unregistered in the finally
        // block, so a failed assertion does not leave it subscribed for the tests that follow.
        TopicStatusManager.getInstance().registerObserver(heard);
        EventBus.getDefault().register(heard);
        try {
            fragment.praiseButton.performClick();
            // a second tap while the request runs waits for it
            fragment.praiseButton.performClick();
            // Right after the taps the screen already shows the note as praised with count 1,
            // before the request has finished; the second tap does not undo it, and the server
            // ends with exactly one praiser, 10001.
            assertEquals(1, NoteDetailFragment.getNoteInfo(fragment).getIsPraise());
            assertEquals("1", fragment.countView.getText().toString());
            until(() -> !NoteDetailFragment.getIsRefreshing(fragment));
            assertEquals(Collections.singleton("10001"), note.praisers);
            assertTrue(heard.events.toString(), heard.events.contains("TOPICBODY:" + note.cid + ":1"));
            // Busy=true must be the first event heard, with busy=false and the praised count
            // reported later.
            assertTrue(heard.events.get(0).equals("TOPICBODY:busy=true") && heard.events.contains("TOPICBODY:busy=false"));
            assertTrue(heard.events.stream().anyMatch(e -> e instanceof NoteUpdateEvent
                    && ((NoteUpdateEvent) e).getNote().getCid().equals(note.cid)));

            // A third tap unpraises: the count drops to 0, which hides the count view, and the
            // server's praisers end up empty.
            fragment.praiseButton.performClick();
            assertEquals(View.GONE, fragment.countView.getVisibility());
            until(() -> !NoteDetailFragment.getIsRefreshing(fragment));
            assertTrue(note.praisers.isEmpty());
        } finally {
            TopicStatusManager.getInstance().unregisterObserver(heard);
            EventBus.getDefault().unregister(heard);
        }
    }

    @Test
    public void praiseMadeOnOtherScreensShowsHere() {
        Notes.Note note = note("10001");
        open(note.cid);
        PraiseUser user = new PraiseUser();
        user.setUid(20002);
        user.setUname("李同学");
        // A praise event for this note's cid sets its count to 1, while the one for N999 leaves it
        // untouched.
        EventBus.getDefault().post(new NotePraiseEvent(note.cid, 2, 1, new ArrayList<>(Collections.singletonList(user))));
        assertEquals(1, NoteDetailFragment.getNoteInfo(fragment).getPraise_count());
        EventBus.getDefault().post(new NotePraiseEvent("N999", 2, 7, Collections.emptyList()));
        assertEquals(1, NoteDetailFragment.getNoteInfo(fragment).getPraise_count());
        // a praise from the topic list flips this screen's state
        TopicStatusManager.getInstance().notifyChanged(NoteDetailFragment.getNoteInfo(fragment), NotifyFrom.TOPICLIST);
        // The topic-list notice turns isPraise on and raises the count from 1 to 2.
        assertEquals(1, NoteDetailFragment.getNoteInfo(fragment).getIsPraise());
        assertEquals(2, NoteDetailFragment.getNoteInfo(fragment).getPraise_count());
    }

    @Test
    public void favouriteCollectsTheNote() {
        Notes.Note note = note("10001");
        open(note.cid);
        // a tap within 500 ms of the last one (another test's) counts as a double tap
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The favourite view is disabled while its request runs and enabled again when it ends;
        // the server then holds exactly this cid among 10001's favourites.
        fragment.favorActionView.performClick();
        assertFalse(fragment.favorActionView.isEnabled());
        until(() -> fragment.favorActionView.isEnabled());
        assertEquals(Collections.singleton(note.cid), notes().favourites.get("10001"));
        assertEquals("collected", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sharing goes through a chooser whose wrapped send intent carries the SourceData; reading it
     * with getNextStartedActivity also removes the chooser from the record.
     */
    private SourceData forwarded() {
        Intent chooser = shadowOf(screen()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getParcelableExtra(ForwardHelper.EXTRA_SOURCE_DATA);
    }

    @Test
    public void shareForwardsTheNoteToChatAndAsksFirstForALimitedNote() {
        Notes.Note own = note("10001");
        open(own.cid);
        fragment.shareButton.performClick();
        SourceData data = forwarded();
        assertEquals(own.cid, data.getChatAttachment().getAtt_note().getCid());
        // the page's forward button
        page().onForwardClick();
        // The page's forward runs asynchronously, so the wait uses peek, which leaves the intent
        // in place for forwarded to take.
        until(() -> shadowOf(screen()).peekNextStartedActivity() != null);
        assertEquals(own.cid, forwarded().getChatAttachment().getAtt_note().getCid());

        // A note of a second user, 10002, with openedState 2 makes forwarding ask first: nothing
        // starts until OK is tapped in the dialog.
        host.server.accounts.add(new standin.Accounts.User("10002", "20002", "1001", "李同学"));
        Notes.Note limited = note("10002");
        limited.openedState = 2;
        open(limited.cid);
        page().onForwardClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(screen()).getNextStartedActivity());
        tapDialog(screen().getString(com.elnoren.mobile.R.string.ok));
        assertEquals(limited.cid, forwarded().getChatAttachment().getAtt_note().getCid());
    }

    @Test
    public void aSelectionSharedByThePageIsKeptForSharing() throws Exception {
        open(note("10001").cid);
        // Only the selected text is written, in UTF-8, to share/content.txt under AppDirs.rootDir;
        // the link is not part of the file's content.
        page().onShareContent("叶绿素", "http://share.example/n");
        File file = new File(new File(AppDirs.rootDir, "share"), "content.txt");
        until(file::exists);
        assertEquals("叶绿素", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void deleteAsksThenDeletesAndReturnsTheCid() {
        Notes.Note note = note("10001");
        open(note.cid);
        // Deleting from the page asks in a dialog first; after confirming, the screen finishes
        // with RESULT_OK and the note's cid under "noteCid".
        page().onButtonClick("BUTTON_DELETE", null);
        until(() -> ShadowDialog.getLatestDialog() != null);
        tapDialog(screen().getString(com.elnoren.mobile.R.string.common_delete));
        until(() -> screen().isFinishing());
        assertTrue(note.deleted);
        assertEquals(Activity.RESULT_OK, shadowOf(screen()).getResultCode());
        assertEquals(note.cid, shadowOf(screen()).getResultIntent().getStringExtra("noteCid"));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheScreen() {
        // The note belongs to 10002, so the server refuses the delete, its message shows as a
        // toast and the screen stays open.
        host.server.accounts.add(new standin.Accounts.User("10002", "20002", "1001", "李同学"));
        Notes.Note note = note("10002");
        open(note.cid);
        fragment.showDeleteDialog();
        tapDialog(screen().getString(com.elnoren.mobile.R.string.comment_delete));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("only the author may delete a note", ShadowToast.getTextOfLatestToast());
        assertFalse(screen().isFinishing() || note.deleted);
        // An answer without its data object is a failed delete too.
        host.server.route(Notes.NOTE_HOST, "/apis/note/delete", r -> "null");
        ShadowToast.reset();
        fragment.showDeleteDialog();
        tapDialog(screen().getString(com.elnoren.mobile.R.string.comment_delete));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("删除失败,请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(screen().isFinishing());
    }

    @Test
    public void aNoteDeletedElsewhereClosesTheScreen() {
        Notes.Note note = note("10001");
        open(note.cid);
        NoteInfo other = new NoteInfo();
        other.setCid("N999");
        // The delete event for another cid is ignored; only the one carrying this screen's note
        // closes it, with no idling in between.
        EventBus.getDefault().post(new NoteDeleteEvent(other));
        assertFalse(screen().isFinishing());
        EventBus.getDefault().post(new NoteDeleteEvent(NoteDetailFragment.getNoteInfo(fragment)));
        assertTrue(screen().isFinishing());
    }

    @Test
    public void restoreBringsTheNoteBackClearsTheCachesAndReturns() {
        Notes.Note note = note("10001");
        open(note.cid);
        // The note is marked deleted on the server after opening, and the note list cache is made
        // non-empty so that clearing it can be observed.
        note.deleted = true;
        screen().getSharedPreferences("note_list_cache", 0).edit().putString("list", "[]").commit();
        // A successful restore undeletes the note, empties the cache preferences and finishes with
        // the cid in the result.
        NoteDetailFragment.accessRestoreNote(fragment);
        until(() -> screen().isFinishing());
        assertFalse(note.deleted);
        assertTrue(screen().getSharedPreferences("note_list_cache", 0).getAll().isEmpty());
        assertEquals(note.cid, shadowOf(screen()).getResultIntent().getStringExtra("noteCid"));
    }

    @Test
    public void restoringANoteNotInTheBinSaysSo() {
        Notes.Note note = note("10001");
        open(note.cid);
        // This note was never deleted, so the server's refusal shows as a toast and the screen
        // stays open.
        NoteDetailFragment.accessRestoreNote(fragment);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("the note is not in the recycle bin", ShadowToast.getTextOfLatestToast());
        assertFalse(screen().isFinishing());
    }

    /** The control with this text in an old-style note's body. */
    private View body(String text) {
        // Finds the control carrying this text among the rows of the fragment's recyclerView.
        return NoteEditExtrasTest.row(screen(), fragment.recyclerView, text);
    }

    @Test
    public void anOldStyleNotesBodyEditsAndDeletesItsAuthorsNoteAndListsWhoRewardedAnothers() {
        host.server.accounts.add(new standin.Accounts.User("10002", "20002", "1001", "李同学"));
        Notes.Note theirs = note("10002");
        // An old-style note shows its controls as rows in the body. On another user's note the
        // delete row is hidden, and the reward row opens the reward list with createid 20002, the
        // second id of the author 10002.
        theirs.oldStyle = true;
        open(theirs.cid);
        assertEquals(View.GONE, body("删除").getVisibility());
        body("打赏记录").performClick();
        Intent list = shadowOf(screen()).getNextStartedActivity();
        assertEquals(RewardUserListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("20002", list.getStringExtra("createid"));

        Notes.Note mine = note("10001");
        mine.oldStyle = true;
        open(mine.cid);
        // On the user's own note the edit row opens CreateNoteActivity for a result, and the
        // delete row asks and then deletes it, which closes the screen.
        body("编辑").performClick();
        assertEquals(CreateNoteActivity.class.getName(), shadowOf(screen()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        body("删除").performClick();
        tapDialog(screen().getString(com.elnoren.mobile.R.string.common_delete));
        until(() -> screen().isFinishing());
        assertTrue(mine.deleted);
    }

    private Intent summaryNote(Notes.Note note) {
        // summary_uuid S1 opens the note as one handed in to summary S1.
        return new Intent().putExtra("noteId", note.cid).putExtra("summary_uuid", "S1");
    }

    @Test
    public void aNoteHandedInToASummaryIsSubmittedAndWithdrawn() {
        Notes.Note note = note("10001");
        note.oldStyle = true;
        open(summaryNote(note));
        // On the old-style body, submitting adds the cid to summary S1 and closes the screen.
        body("提交").performClick();
        until(() -> screen().isFinishing());
        assertEquals(Collections.singleton(note.cid), notes().summaries.get("S1"));

        // Reopened in the new style, the recall comes from the page, asks in a dialog, removes the
        // cid from S1 and finishes with RESULT_OK and a toast.
        note.oldStyle = false;
        open(summaryNote(note));
        page().onButtonClick("BUTTON_RECALL", null);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tapDialog(screen().getString(com.elnoren.mobile.R.string.message_notice_recall));
        until(() -> screen().isFinishing());
        assertTrue(notes().summaries.get("S1").isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(screen()).getResultCode());
        assertEquals("撤回成功", ShadowToast.getTextOfLatestToast());
    }
}
