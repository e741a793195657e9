/*
 * Runs one reply with a picture end to end. The test seeds a note, opens the note screen and waits
 * for it to load, then opens the reply panel from the bottom bar's image button. It answers the
 * picker with a content Uri whose bytes are registered on the content resolver, and sends. Finally
 * it checks the server's stored reply and upload, and the laid-out row.
 */
package com.elnoren.mobile.note.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import note.detail.NoteDetailFragment;
import standin.Notes;
import standin.Uploads;
import testutil.AppHost;
import testutil.NoteScreen;
import testutil.PageScripts;

/**
 * A reply with a picture: the bottom bar's image button opens the reply panel for pictures, the
 * picture picked uploads to the cloud disk on send and the reply, stored with it, shows it in the
 * list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageScripts.class)
public class NoteReplyImagesTest {

    /**
     * Provides host.server, whose notes, accounts and uploads the test seeds and reads back.
     */
    @Rule
    public AppHost.SignedIn host = new AppHost.SignedIn();

    @Test
    public void aPickedPictureUploadsAndGoesWithTheReply() {
        Notes notes = host.server.notes;
        Notes.Note note = notes.addNote(host.server.accounts.signInPuid, "光合作用", "<p>叶片</p>");
        Bundle extras = new Bundle();
        extras.putString("noteId", note.cid);
        ActivityController<ShowNoteActivity> controller = NoteScreen.open(new Intent().putExtras(extras));
        NoteDetailFragment fragment = NoteScreen.fragment(controller);
        // Note info plus a first insertJson script mean the note is loaded before the bottom bar
        // is used.
        AppHost.idleUntil(() -> fragment.noteInfo != null && !PageScripts.find("zss_editor.insertJson").isEmpty());

        controller.get().findViewById(R.id.btnSelectImage).performClick();
        AppHost.idleUntil(() -> fragment.replyFragment != null && fragment.replyFragment.getView() != null);
        View panel = fragment.replyFragment.getView();
        panel.findViewById(R.id.btn_pick_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Four bytes sit behind the picked Uri, so the app can open it; the later upload size
        // check expects those 4.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The panel counts the picked picture as "1 张图片" before anything is sent.
        assertEquals("1 张图片", ((TextView) panel.findViewById(R.id.tv_image_count)).getText().toString());

        ((EditText) panel.findViewById(R.id.et_reply)).setText("叶脉");
        panel.findViewById(R.id.btn_send).performClick();
        AppHost.idleUntil(() -> fragment.replyFragment == null);

        // The newest server reply is the last entry in the list.
        Notes.Reply reply = notes.replies.get(notes.replies.size() - 1);
        assertEquals(Arrays.asList(note.cid, "叶脉"), Arrays.asList(reply.cid, reply.content));
        Uploads.StoredFile upload = host.server.uploads.files.get(reply.images.get(0));
        // One image on the reply, stored as an upload of 4 bytes, the size registered for the Uri.
        assertEquals(Arrays.asList(1, 4), Arrays.asList(reply.images.size(), upload.size));
        // the row under the reply's text holds the picture
        View root = controller.get().getWindow().getDecorView();
        // Lays the window out at 1080 by 20000 so the new reply's row is bound as a child of the
        // list.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 20000);
        ViewGroup row = null;
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            View child = fragment.recyclerView.getChildAt(i);
            // A matching row is a ViewGroup with more than three children: the reply's text at
            // index 1 and the picture holder at index 3.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 3
                    && "叶脉".equals(((TextView) ((ViewGroup) child).getChildAt(1)).getText().toString())) {
                row = (ViewGroup) ((ViewGroup) child).getChildAt(3);
            }
        }
        assertEquals(1, row.getChildCount());
        // The image view's tag is an address ending in "/star/" followed by the upload's objectId.
        assertTrue(String.valueOf(row.getChildAt(0).getTag()).endsWith("/star/" + upload.objectId));
    }
}
