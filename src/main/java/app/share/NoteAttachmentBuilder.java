package app.share;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.AttNote;

/**
 * Wraps a note as an attachment, the form in which it is forwarded.
 */
public class NoteAttachmentBuilder {

    /**
     * The attachment type of a note (the type notes have as a forward source and a reward category).
     */
    public static final int TYPE_NOTE = 9;

    public static Attachment build(Activity activity, NoteInfo noteInfo) {
        AttNote attNote = new AttNote();
        attNote.setCid(noteInfo.getCid());
        attNote.setTitle(noteInfo.getNoteTitle(activity));
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(TYPE_NOTE);
        attachment.setCid(noteInfo.getCid());
        attachment.setAtt_note(attNote);
        return attachment;
    }
}
