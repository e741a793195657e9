package com.elnoren.mobile.note.bean;

/**
 * The note part of a note attachment.
 */
public class AttNote {
    private String cid;

    public String getCid() {
        return cid;
    }
}
