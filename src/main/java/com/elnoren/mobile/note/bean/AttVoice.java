package com.elnoren.mobile.note.bean;

/**
 * The voice part of a voice attachment: its source, its uploaded objects and its local file.
 */
public class AttVoice {
    private String sourceId;
    private String objectId;
    private String objectId2;
    private String local_Path;

    public String getSourceId() {
        return sourceId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getLocal_Path() {
        return local_Path;
    }
}
