/*
 * Filled when Gson parses the att_noteVideo key of an Attachment; it has getters only, and
 * subObjectJsonString keeps nested JSON as a plain string.
 */
package com.elnoren.mobile.attachment;

/**
 * The note-video part of an attachment (att_noteVideo).
 */
public class AttNoteVideo {
    private String objectId2;
    private String resid;
    private String fileTitle;
    private String coverUrl;
    private String subObjectJsonString;

    public String getObjectId2() {
        return objectId2;
    }

    public String getResid() {
        return resid;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSubObjectJsonString() {
        return subObjectJsonString;
    }
}
