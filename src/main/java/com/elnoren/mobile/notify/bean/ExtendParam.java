package com.elnoren.mobile.notify.bean;

/**
 * Extra settings of a notice.
 */
public class ExtendParam {
    private int needConfirm;

    public int getNeedConfirm() {
        return needConfirm;
    }
}
