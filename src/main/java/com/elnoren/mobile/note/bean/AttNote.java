package com.elnoren.mobile.note.bean;

/**
 * The note part of a note attachment.
 */
public class AttNote {
    private String cid;
    private String title;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
