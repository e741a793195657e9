package com.elnoren.mobile.notify.bean;

/**
 * Whether the user may send notices to a list.
 */
public class NoticeSendAuthInfo {
    private int canSend;

    public int getCanSend() {
        return canSend;
    }
}
