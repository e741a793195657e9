/*
 * Carries the deleted Note, fixed at construction, to whoever receives the event.
 */
package app.core.mobile.note.event;

import com.elnoren.mobile.note.Note;

/**
 * A note was deleted.
 */
public class NoteDeleteEvent {
    private final Note note;

    public NoteDeleteEvent(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
