package com.elnoren.mobile.notify.bean;

/**
 * A recipient of a notice and whether (and when) they read it.
 */
public class NoticeReadInfo {
    private String puid;
    private String name;
    private int isread;
    private long readTime;

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public int getIsread() {
        return isread;
    }

    public long getReadTime() {
        return readTime;
    }
}
