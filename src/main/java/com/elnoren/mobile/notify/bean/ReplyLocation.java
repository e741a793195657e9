package com.elnoren.mobile.notify.bean;

/**
 * Where a reply sits in a notice's replies: its index in the order asked for, of all.
 */
public class ReplyLocation {
    private int position;
    private int allCount;

    public int getPosition() {
        return position;
    }

    public int getAllCount() {
        return allCount;
    }
}
