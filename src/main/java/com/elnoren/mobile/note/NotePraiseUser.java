package com.elnoren.mobile.note;

/**
 * A user who praised a note or notice.
 */
public class NotePraiseUser {
    private String puid;
    private String name;

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }
}
