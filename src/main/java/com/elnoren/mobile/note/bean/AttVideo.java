package com.elnoren.mobile.note.bean;

/**
 * The video part of an attachment (att_video).
 */
public class AttVideo {
    private String objectId2;
    private String resid;
    private String url;
    private String fileTitle;
    private String coverUrl;

    public String getObjectId2() {
        return objectId2;
    }

    public String getResid() {
        return resid;
    }

    public String getUrl() {
        return url;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
