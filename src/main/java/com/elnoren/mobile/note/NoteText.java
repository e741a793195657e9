package com.elnoren.mobile.note;

import app.util.json.JsonParcelable;

/**
 * A run of text in an old-style note.
 */
public class NoteText extends JsonParcelable {
    public static final Creator<NoteText> CREATOR = JsonParcelable.creator(NoteText.class);

    private String text;

    public NoteText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
