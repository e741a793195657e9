package com.elnoren.mobile.note;

import app.util.json.JsonParcelable;

/**
 * A header row of the note page list: 0 the note body header, 1 the reply list header, 2 the
 * update record.
 */
public class NoteDetailHeader extends JsonParcelable {
    public static final Creator<NoteDetailHeader> CREATOR = JsonParcelable.creator(NoteDetailHeader.class);

    private int number;
    private NoteInfo mNote;

    public NoteDetailHeader(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public NoteInfo getmNote() {
        return mNote;
    }

    public void setmNote(NoteInfo mNote) {
        this.mNote = mNote;
    }
}
