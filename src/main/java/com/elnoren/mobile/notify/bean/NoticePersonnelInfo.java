/*
 * Carries a receiver's puid and name, filled through setters; it offers no getters.
 */
package com.elnoren.mobile.notify.bean;

/**
 * A receiver of a notice.
 */
public class NoticePersonnelInfo {
    private String puid;
    private String name;

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
