package com.elnoren.mobile.note.bean;

/**
 * The video part of a video attachment.
 */
public class AttVideo {
    private String url;

    public String getUrl() {
        return url;
    }
}
