package note.event;

import com.elnoren.mobile.note.Note;

/**
 * A note page closed without reloading its note, which lists may take up.
 */
public class NoteEvent {
    private final Note note;

    public NoteEvent(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
