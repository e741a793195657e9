/*
 * Builds a plain-text send intent, wraps it in the system chooser and starts it for a result. The
 * fuller forward() puts the first video's local path, when the source lists any videos, in as the
 * shared text, and adds the forward type, the source and the attachments as extras. The shorter
 * forward() gathers the source's chat attachment, if there is one, and calls it with type 1 and
 * request code 0. createAttachment passes the note on to NoteAttachmentBuilder.
 */
package app.core.mobile.forward;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.NoteInfo;

import java.util.ArrayList;

import app.share.NoteAttachmentBuilder;

/**
 * Forwards attachments: the targets are offered by the system's share sheet, which gets the
 * video's address as text and the attachments and source as extras.
 */
public class ForwardHelper {

    /**
     * Keys under which the extras go into the intent; a receiver has to read them under these same
     * names.
     */
    public static final String EXTRA_FORWARD_TYPE = "forwardType";
    public static final String EXTRA_SOURCE_DATA = "sourceData";
    public static final String EXTRA_ATTACHMENTS = "attachmentList";

    public static void forward(Activity activity, int forwardType, SourceData sourceData,
                               ArrayList<Attachment> attachments, int requestCode) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // Only the first video is sent as text; a null or empty video list leaves EXTRA_TEXT
        // unset.
        if (sourceData.getVideoInfoList() != null && !sourceData.getVideoInfoList().isEmpty()) {
            ForwardVideoInfo video = sourceData.getVideoInfoList().get(0);
            send.putExtra(Intent.EXTRA_TEXT, video.getLocalPath());
        }
        send.putExtra(EXTRA_FORWARD_TYPE, forwardType);
        send.putExtra(EXTRA_SOURCE_DATA, sourceData);
        send.putParcelableArrayListExtra(EXTRA_ATTACHMENTS, attachments);
        // A null title gives the chooser no title; requestCode comes back to the activity's
        // onActivityResult.
        activity.startActivityForResult(Intent.createChooser(send, null), requestCode);
    }

    /**
     * Forwards a source on its own (its chat attachment goes along).
     */
    public static void forward(Activity activity, SourceData sourceData) {
        // A source with no chat attachment is forwarded with an empty list rather than null.
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (sourceData.getChatAttachment() != null) {
            attachments.add(sourceData.getChatAttachment());
        }
        forward(activity, 1, sourceData, attachments, 0);
    }

    public static Attachment createAttachment(Activity activity, NoteInfo noteInfo) {
        return NoteAttachmentBuilder.build(activity, noteInfo);
    }
}
