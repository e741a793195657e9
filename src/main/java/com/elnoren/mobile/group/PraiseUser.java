/*
 * Holds one praiser's numeric id and name; both can be set, but only the id is read back.
 */
package com.elnoren.mobile.group;

/**
 * A person who praised a note.
 */
public class PraiseUser {
    private int uid;
    private String uname;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
