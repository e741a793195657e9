package com.elnoren.mobile.note;

import app.util.json.JsonParcelable;

/**
 * A notebook (folder of notes): its id, name, sharing state and whether its notes may be changed.
 */
public class NoteBook extends JsonParcelable {
    public static final Creator<NoteBook> CREATOR = JsonParcelable.creator(NoteBook.class);

    private String cid;
    private String name;
    private int openedState;
    private int operable = 1;

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public int getOpenedState() {
        return openedState;
    }

    /** 0 when the notes in it may not be edited or deleted. */
    public int getOperable() {
        return operable;
    }
}
