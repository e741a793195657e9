/*
 * An immutable event that carries a saved NoteInfo and a flag, set by whoever creates the event,
 * telling whether the save created the note.
 */
package com.study.app.note.event;

import com.elnoren.mobile.note.NoteInfo;

/**
 * A note was saved on the device.
 */
public class NoteSaveEvent {
    private final NoteInfo note;
    private final boolean created;

    public NoteSaveEvent(NoteInfo note, boolean created) {
        this.note = note;
        this.created = created;
    }

    public NoteInfo getNote() {
        return note;
    }

    public boolean isCreated() {
        return created;
    }
}
