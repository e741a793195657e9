/*
 * Covers editing launched from the note screen under Robolectric, for a note, a collaborative
 * draft, a lesson plan, a notice, and images edited in the viewer, plus flowers shown beside reply
 * authors. Each test seeds `host.server`, opens `ShowNoteActivity` through `open()`, which sets
 * `controller` and `fragment`, and taps edit through `edit()`. It then answers the editor by
 * calling `receiveResult` and checks the screen's result and finishing state. `edit()` waits out
 * the 500 ms tap window before pressing, so it can be used right after opening.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.common.bridge.JsBridge;
import app.main.client.common.AttachmentSource;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import note.detail.NoteDetailFragment;
import note.store.LocalNoteStore;
import standin.Accounts;
import standin.Notes;
import testutil.AppHost;
import testutil.NoteScreen;
import testutil.PageScripts;

/**
 * Editing from the note screen (the note, a collaborative draft, a lesson plan, a notice, images
 * edited in the viewer), flowers next to reply authors and the class change message, with the
 * server stand-in behind it and a page that loads at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class NoteEditTest {

    @Rule
    public AppHost.SignedIn host = new AppHost.SignedIn();

    private ActivityController<ShowNoteActivity> controller;
    private NoteDetailFragment fragment;

    private void open(Intent intent) {
        controller = NoteScreen.open(intent);
        fragment = NoteScreen.fragment(controller);
        // Waits only until the body has been sent to the page.
        AppHost.idleUntil(() -> !PageScripts.find("zss_editor.insertJson").isEmpty());
    }

    /** The user's own note, kept on the device too (the user may edit only notes kept there). */
    private Notes.Note myNote() {
        Notes.Note note = host.server.notes.addNote(host.server.accounts.signInPuid, "光合作用", "<p>叶片</p>");
        Note local = new Note();
        local.setCid(note.cid);
        LocalNoteStore.getInstance(RuntimeEnvironment.getApplication()).saveNote(local);
        return note;
    }

    private JsBridge page() {
        return NoteScreen.page(fragment);
    }

    /** Taps edit once the list has settled (a tap within 500 ms of a scroll is dropped). */
    private Intent edit() {
        AppHost.idleUntil(() -> System.currentTimeMillis() - fragment.lastClickTime >= 500);
        page().onButtonClick("BUTTON_EDIT", "{\"status\":\"\"}");
        AppHost.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        // Takes the started editor intent off the queue, so the next `edit()` call sees only a
        // newly started one.
        return shadowOf(controller.get()).getNextStartedActivityForResult().intent;
    }

    @Test
    public void editingANoteOpensTheEditorAndTheScreenClosesOnItsReturn() {
        Notes.Note note = myNote();
        open(new Intent().putExtra("noteId", note.cid));
        Intent editor = edit();
        assertEquals(CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("editMode", false));
        // A fresh edit passes `editPos` -1. The default 0 makes sure the extra is really set.
        assertEquals(-1, editor.getIntExtra("editPos", 0));
        assertFalse(editor.getBooleanExtra("isCooperateNote", true));
        assertFalse(controller.get().isFinishing());
        // A cancelled editor still closes the note screen.
        shadowOf(controller.get()).receiveResult(editor, Activity.RESULT_CANCELED, null);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aCollaborativeNoteOpensFromTheServersDraftAndSaysSoWithoutOne() {
        Notes.Note note = myNote();
        // Category 1 makes the note collaborative. With no draft on the server, the first edit
        // only shows a toast.
        note.category = 1;
        open(new Intent().putExtra("noteId", note.cid));
        AppHost.idleUntil(() -> System.currentTimeMillis() - fragment.lastClickTime >= 500);
        page().onButtonClick("BUTTON_EDIT", "");
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("the note has no draft", ShadowToast.getTextOfLatestToast());

        note.draft = "<p>叶片与叶绿体</p>";
        // Moves the clock 2 s forward so the second edit tap is not dropped as too soon after the
        // first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Intent editor = edit();
        assertEquals(CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(note.cid, editor.getStringExtra("noteId"));
    }

    @Test
    public void aLessonPlanOpensItsEditorInTheClassAMessageChangedAndItsResultGoesBack() {
        Notes.LessonPlan plan = new Notes.LessonPlan();
        plan.id = "71";
        plan.name = "细胞分裂";
        plan.courseName = "生物";
        plan.teachPlanContent = "<p>有丝分裂</p>";
        plan.puid = host.server.accounts.signInPuid;
        host.server.notes.lessonPlans.put(plan.id, plan);
        // Opens a lesson plan by id in class `K1`, with role 1, instead of a note.
        open(new Intent().putExtra("teachPlanId", "71").putExtra("classId", "K1").putExtra("role", 1));
        Activity screen = controller.get();
        Intent classPage = new Intent(screen, WebAppViewerActivity.class);
        // Starts a class page under request code 14720 and answers it with a class change message.
        // The screen then takes `K2` as its class, which the editor receives instead of `K1`.
        screen.startActivityForResult(classPage, 14720);
        shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(classPage, Activity.RESULT_OK, new Intent().putExtra("value",
                "{\"typeflag\":\"CXWEB_DATA_CLASS_CHANGE\",\"info\":\"{\\\"classId\\\":\\\"K2\\\"}\"}"));

        Intent editor = edit();
        assertEquals(CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(AttachmentSource.FROM_LESSON_PLAN, editor.getIntExtra(AttachmentSource.KEY_FROM, 0));
        assertEquals("K2", editor.getStringExtra("classId"));
        assertEquals("71", editor.getStringExtra("teachPlanId"));
        // The editor is named after the plan's course name.
        assertEquals("生物", editor.getStringExtra("editorName"));
        Intent saved = new Intent().putExtra("teachPlanId", "71");
        // The editor's OK result is passed on unchanged as the screen's own result, and the screen
        // finishes.
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, saved);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(saved, shadowOf(screen).getResultIntent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNoticeOpensTheNoticeEditorWithItsReceiversAndASavedNoticeClosesTheScreen() {
        Notes.Note note = myNote();
        // A note opened with a summary id and receivers opens the notice editor instead of the
        // note editor, carrying the selected receivers.
        open(new Intent().putExtra("noteId", note.cid).putExtra("summary_uuid", "S1")
                .putExtra("receiveParams", "[{\"puid\":\"10002\",\"name\":\"李同学\"}]"));
        Intent editor = edit();
        assertEquals(CreateNoticeEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("S1", editor.getStringExtra("summary_uuid"));
        assertEquals(AttachmentSource.FROM_NOTICE, editor.getIntExtra(AttachmentSource.EXTRA_FROM, 0));
        assertTrue(editor.hasExtra("selPersonInfo"));
        shadowOf(controller.get()).receiveResult(editor, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void imagesEditedInTheViewerReplaceTheLocalOnesInThePageAndTheNoteKept() throws Exception {
        String cid = myNote().cid;
        open(new Intent().putExtra("noteId", cid));
        page().notifyImageClick(new String[]{"http://pic.example/a.png", "http://pic.example/b.png"}, 1);
        AppHost.idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        Intent viewer = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        File edited = File.createTempFile("edited", ".png");
        try (FileOutputStream out = new FileOutputStream(edited)) {
            out.write(new byte[]{1, 2, 3});
        }
        TopicImage image = new TopicImage();
        image.setLocalPath(edited.getPath());
        image.setPosition(1);
        ArrayList<TopicImage> images = new ArrayList<>();
        images.add(image);
        shadowOf(controller.get()).receiveResult(viewer, Activity.RESULT_OK, new Intent().putExtra("editImageList", images));
        String update = PageScripts.find("zss_editor.updateImage(").get(0);
        assertTrue(update, update.contains("('file://" + edited.getPath() + "',1,'"));
        // Finds the request that reads the page's content. Its id, between the first single
        // quotes, is passed back to `onResults`.
        String asked = PageScripts.scripts.stream().filter(script -> script.endsWith(",zss_editor.getContent())")).findFirst().get();
        // The fifth value given to `onResults` is what the local note is expected to keep as its
        // content, and the edit status becomes 1.
        page().onResults(asked.split("'")[1], new String[]{"", "<p>正文</p>", "", "", "<p>新图</p>"});
        LocalNoteStore store = LocalNoteStore.getInstance(RuntimeEnvironment.getApplication());
        // Lets the store write posted on the main looper run before the note is read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("<p>新图</p>", store.getNote(cid).getContent());
        assertEquals(1, store.getNote(cid).getEditStatus());
    }

    @Test
    public void aReplyAuthorsFlowersShowNextToTheirName() {
        Accounts.User student = host.server.accounts.add(new Accounts.User("10002", "20002", "1001", "李同学"));
        // The server reports 5 flowers received by the reply's author. Their row then reads their
        // name followed by ` ✿5`.
        host.server.flowers.received.put(student.uid, 5);
        Notes.Note note = myNote();
        host.server.notes.addReply(note.cid, student.puid, 0, "叶绿素吸收哪种光？");
        open(new Intent().putExtra("noteId", note.cid));
        AppHost.idleUntil(() -> NoteEditExtrasTest.row(controller.get(), fragment.recyclerView, "李同学 ✿5") != null);
    }
}
