package app.core.mobile.note.event;

import com.elnoren.mobile.note.Note;

/**
 * A note was changed by a request (praise, reply, load); replyChanged when its replies changed.
 */
public class NoteUpdateEvent {
    private final Note note;
    private final boolean replyChanged;

    public NoteUpdateEvent(Note note, boolean replyChanged) {
        this.note = note;
        this.replyChanged = replyChanged;
    }

    public Note getNote() {
        return note;
    }

    public boolean isReplyChanged() {
        return replyChanged;
    }
}
