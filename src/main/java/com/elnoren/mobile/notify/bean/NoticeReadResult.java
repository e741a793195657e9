package com.elnoren.mobile.notify.bean;

/**
 * How many recipients read a notice and how many did not.
 */
public class NoticeReadResult {
    private int readCount;
    private int unreadCount;

    public int getReadCount() {
        return readCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
