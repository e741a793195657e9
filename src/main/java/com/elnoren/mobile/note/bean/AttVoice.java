package com.elnoren.mobile.note.bean;

/**
 * The voice part of a voice attachment: its source, its uploaded objects and its local file.
 */
public class AttVoice {
    private String sourceId;
    private String objectId;
    private String objectId2;
    private String local_Path;
    private long fileLength;
    private long voiceLength;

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

    public void setLocal_Path(String local_Path) {
        this.local_Path = local_Path;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    /** The duration, in seconds. */
    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }
}
