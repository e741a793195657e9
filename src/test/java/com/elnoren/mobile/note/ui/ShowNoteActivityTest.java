/*
 * Covers loading and reading a note through its screen. Each test seeds or reroutes the server,
 * opens ShowNoteActivity with extras, and waits on fragment flags or on the scripts sent to the
 * page, mostly zss_editor.insertJson carrying the body. Several tests expect a note N1 with two
 * replies to be on the server already. Assertions read those scripts, the laid-out reply list,
 * toasts, started intents and server counters such as readers, readCount and left. open sets the
 * controller and fragment fields that rows, page and the waits use.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.elnoren.library.app.FragmentContainerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.common.bridge.JsBridge;
import note.detail.NoteDetailFragment;
import note.detail.ReadPersonListFragment;
import standin.Notes;
import testutil.AppHost;
import testutil.NoteScreen;
import testutil.PageScripts;

/**
 * Opening and reading a note through its screen, with the server stand-in behind it and a page
 * that loads at once and takes the note's scripts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class ShowNoteActivityTest {

    /**
     * Provides host.server, whose notes, accounts and routes the tests seed, reroute and read
     * back.
     */
    @Rule
    public AppHost.SignedIn host = new AppHost.SignedIn();

    private ActivityController<ShowNoteActivity> controller;
    private NoteDetailFragment fragment;

    /**
     * Opens without waiting, so tests of failures or unusual extras can wait on their own
     * condition.
     */
    private NoteDetailFragment open(Bundle extras) {
        controller = NoteScreen.open(new Intent().putExtras(extras));
        fragment = NoteScreen.fragment(controller);
        return fragment;
    }

    private NoteDetailFragment openNote(String noteId) {
        Bundle extras = new Bundle();
        extras.putString("noteId", noteId);
        open(extras);
        // isReplyLoaded plus an insertJson script mean both the reply list and the body have
        // arrived.
        AppHost.idleUntil(() -> fragment.isReplyLoaded && !PageScripts.find("zss_editor.insertJson").isEmpty());
        return fragment;
    }

    /** The texts of the reply list, laid out as on a phone's screen. */
    private List<String> rows() {
        // Lays out the window at 1080 by 20000 so the list binds as many rows as that height
        // holds.
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        // Walks every visible non-empty TextView inside the list depth first. One row can
        // therefore add several texts, in view order.
        collect(fragment.recyclerView, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden or gone views are skipped together with their subtrees, so folded replies don't
        // count as shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add nothing, and a TextView's children are never visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the row that shows the text. */
    private static boolean click(View view, String text) {
        // Finds the first TextView with exactly this text, depth first, then climbs its parents to
        // the nearest view with a click listener and clicks that. It returns false if no TextView
        // matches or none of its ancestors has a listener.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsBridge page() {
        return NoteScreen.page(fragment);
    }

    private Notes notes() {
        return host.server.notes;
    }

    @Test
    public void aNoteOpensWithItsBodyHeaderAndReplies() throws Exception {
        openNote("N1");
        // The first insertJson script carries the note as JSON, with its title, HTML content and
        // author name.
        String body = PageScripts.find("zss_editor.insertJson").get(0);
        assertTrue(body, body.contains("\"title\":\"光合作用\"") && body.contains("<p>叶片把光变成糖。</p>")
                && body.contains("\"createName\":\"张老师\""));
        assertTrue(PageScripts.find("zss_editor.setHeadJson").get(0).contains("\"title\":\"光合作用\""));
        List<String> rows = rows();
        assertTrue(rows.toString(), rows.contains("叶绿素吸收哪种光？") && rows.contains("红光和蓝光。"));
        // The first text is the count row, "评论 2", for the two replies.
        assertTrue(rows.toString(), rows.get(0).startsWith("评论 2"));
        // Opening the note records the signed-in reader once.
        assertEquals(1, notes().notes.get("N1").readers.size());
        // The header's preloaded web view loads the bundled asset note.html.
        String address = shadowOf(fragment.headerView.getPreloadWebView().getWebView()).getLastLoadedUrl();
        assertEquals("file:///android_asset/note.html", address);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, NoteDetailFragment.getWebView(fragment).getSettings().getMixedContentMode());
        // The "\\A" delimiter makes the Scanner read the whole asset as one token, so it can be
        // checked for the functions the scripts call.
        String html = new Scanner(controller.get().getAssets().open("note.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("insertJson: function") && html.contains("setHeadJson: function")
                && html.contains("function getUIAttachmentAuthority"));
    }

    @Test
    public void anOldStyleNoteShowsItsBodyAsRows() {
        Notes.Note note = notes().addNote(host.server.accounts.signInPuid, "旧笔记", "细胞核控制遗传。");
        // An old-style note shows its body in the list rows, and no insertJson script is sent to
        // the page.
        note.oldStyle = true;
        notes().addReply(note.cid, note.puid, 0, "线粒体呢？");
        Bundle extras = new Bundle();
        extras.putString("noteId", note.cid);
        open(extras);
        AppHost.idleUntil(() -> rows().contains("细胞核控制遗传。") && rows().contains("线粒体呢？"));
        assertTrue(PageScripts.find("zss_editor.insertJson").isEmpty());
    }

    @Test
    public void withoutANoteIdTheScreenSaysSoAndCloses() {
        open(new Bundle());
        // With no noteId, a toast with the load-failure text appears and the activity finishes.
        assertEquals("获取笔记正文失败", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aLessonPlanOpensInPlaceOfANote() {
        Notes.LessonPlan plan = new Notes.LessonPlan();
        plan.id = "71";
        plan.name = "细胞分裂";
        plan.courseName = "生物";
        plan.teachPlanContent = "<p>有丝分裂的四个时期</p>";
        plan.puid = host.server.accounts.signInPuid;
        notes().lessonPlans.put(plan.id, plan);
        Bundle extras = new Bundle();
        // The teachPlanId "71" matches the key the plan was put under.
        extras.putString("teachPlanId", "71");
        open(extras);
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.insertJson").isEmpty());
        String body = PageScripts.find("zss_editor.insertJson").get(0);
        assertTrue(body, body.contains("细胞分裂") && body.contains("有丝分裂的四个时期"));
        // A lesson plan has no note info: its author's button opens nothing.
        page().onButtonClick("BUTTON_USER", "");
        // Runs whatever the button posted; the screen must still be open afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void aNoteTheServerAnswersWithoutDataLeavesTheScreenEmpty() {
        // Makes getNote answer result 1 with no data.
        host.server.route(Notes.NOTE_HOST, "/apis/note/getNote", r -> "{\"result\":1}");
        Bundle extras = new Bundle();
        extras.putString("noteId", "N1");
        open(extras);
        // A second for what the answer sets off in the background to come back.
        long settled = System.currentTimeMillis() + 1000;
        AppHost.idleUntil(() -> fragment.isNoteLoaded && System.currentTimeMillis() > settled);
        // Nothing reaches the page, and the screen stays open, unlike the case with a missing id.
        assertTrue(PageScripts.find("zss_editor.insertJson").isEmpty());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void aTeachPlanOpensFromItsCourseAndBook() {
        Notes.TeachPlan plan = new Notes.TeachPlan();
        plan.title = "光合作用教案";
        plan.content = "<p>先讲光反应</p>";
        plan.puid = host.server.accounts.signInPuid;
        // Teach plans are keyed courseId/bookId, so the extras courseId "C1" and bookId "B7" find
        // this plan as "C1/B7".
        notes().teachPlans.put("C1/B7", plan);
        Bundle extras = new Bundle();
        extras.putString("noteId", "B7");
        extras.putString("courseId", "C1");
        extras.putString("bookId", "B7");
        open(extras);
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.insertJson").isEmpty());
        String body = PageScripts.find("zss_editor.insertJson").get(0);
        assertTrue(body, body.contains("光合作用教案") && body.contains("先讲光反应"));
        assertFalse(controller.get().isFinishing());
        // The author may delete the plan: hasDelete 0, as for a note.
        assertTrue(body, body.contains("\"hasDelete\":0"));
    }

    @Test
    public void pullToRefreshAndComingBackLoadTheNoteAndRepliesAgain() {
        openNote("N1");
        // Added after loading, so it can only appear after a reload.
        notes().addReply("N1", host.server.accounts.signInPuid, 0, "叶绿体在哪里？");
        rows();
        // A drag on the refresh layout at x 500 from y 100 down to 900 acts as pull-to-refresh.
        // The rows() call before it lays the views out so the touches land on them.
        for (int[] touch : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            fragment.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 500, touch[1], 0));
        }
        AppHost.idleUntil(() -> rows().contains("叶绿体在哪里？"));
        // readCount 2 means one read on opening and one on the refresh.
        assertEquals(2, notes().notes.get("N1").readCount);

        // Pausing and resuming loads the note once more, taking readCount to 3.
        controller.pause().resume();
        AppHost.idleUntil(() -> notes().notes.get("N1").readCount == 3);
    }

    @Test
    public void repliesPageOnScrollAndAFoldedReplyExpands() {
        String puid = host.server.accounts.signInPuid;
        Notes.Note note = notes().addNote(puid, "长讨论", "<p>x</p>");
        Notes.Reply first = notes().addReply(note.cid, puid, 0, "回复0");
        // 25 top-level replies and 7 nested under the first: at 20 a page, the last top-level
        // replies come only with the second page.
        for (int i = 1; i < 25; i++) {
            notes().addReply(note.cid, puid, 0, "回复" + i);
        }
        for (int i = 0; i < 7; i++) {
            notes().addReply(note.cid, puid, first.id, "追问" + i);
        }
        openNote(note.cid);
        // The server gives 20 a page; the list's end, once on screen, asks for the next page.
        AppHost.idleUntil(() -> rows().contains("回复24"));
        // Before expanding, only part of the seven nested replies is shown, and "追问5" is not among
        // them.
        assertFalse(rows().contains("追问5"));
        click(fragment.recyclerView, "展开更多回复");
        // After the tap, the seventh nested reply, "追问6", must appear.
        AppHost.idleUntil(() -> rows().contains("追问6"));
    }

    @Test
    public void theOrderActionSwitchesNewestFirstWithPinnedRepliesOnTop() {
        // Pins the first seeded reply before opening, so it stays on top in both orders.
        notes().replies.get(0).top = 1;
        openNote("N1");
        notes().addReply("N1", host.server.accounts.signInPuid, 0, "光反应在哪里？");
        // Reloads directly, without touch events, to bring in the newly added reply.
        fragment.refreshLayout.beginRefreshing();
        AppHost.idleUntil(() -> rows().contains("光反应在哪里？"));
        List<String> oldestFirst = rows();
        assertTrue(oldestFirst.toString(), oldestFirst.indexOf("叶绿素吸收哪种光？") < oldestFirst.indexOf("红光和蓝光。"));
        assertTrue(oldestFirst.indexOf("红光和蓝光。") < oldestFirst.indexOf("光反应在哪里？"));

        // The toolbar's second right action switches to newest first. The new reply moves above
        // the older unpinned one, while the pinned reply stays above both.
        fragment.toolbar.getRightAction2().performClick();
        AppHost.idleUntil(() -> rows().indexOf("光反应在哪里？") < rows().indexOf("红光和蓝光。"));
        assertTrue(rows().indexOf("叶绿素吸收哪种光？") < rows().indexOf("光反应在哪里？"));
    }

    @Test
    public void headerButtonsOpenReadersAndAuthorAndLeavingIsCounted() {
        Notes.Notebook book = new Notes.Notebook();
        book.cid = "B1";
        book.name = "生物笔记";
        notes().notebooks.put(book.cid, book);
        // Moves N1 into notebook B1, whose name becomes the toolbar title.
        notes().notes.get("N1").notebookCid = "B1";
        openNote("N1");
        assertEquals("生物笔记", fragment.toolbar.getTitleView().getText().toString());

        page().onButtonClick("BUTTON_READ_COUNT", "");
        AppHost.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent readers = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), readers.getComponent().getClassName());
        // The read-count button opens FragmentContainerActivity with ReadPersonListFragment as its
        // fragment extra.
        assertEquals(ReadPersonListFragment.class, readers.getSerializableExtra("fragment"));
        page().onButtonClick("BUTTON_USER", "");
        AppHost.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        // The author button opens an activity whose class name ends in LoginInfoActivity.
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName().endsWith("LoginInfoActivity"));

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // After back, pause, stop and destroy, the server must list the signed-in account in the
        // note's left set.
        AppHost.idleUntil(() -> notes().notes.get("N1").left.contains(host.server.accounts.signInPuid));
    }
}
