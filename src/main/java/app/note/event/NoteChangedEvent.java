package app.note.event;

import com.elnoren.mobile.note.Note;

/**
 * A note was changed elsewhere: a page showing it reloads its replies.
 */
public class NoteChangedEvent {
    private final Note note;
    private final boolean replyChanged;

    public NoteChangedEvent(Note note, boolean replyChanged) {
        this.note = note;
        this.replyChanged = replyChanged;
    }

    public String getCid() {
        return note == null ? null : note.getCid();
    }

    public boolean isReplyChanged() {
        return replyChanged;
    }
}
