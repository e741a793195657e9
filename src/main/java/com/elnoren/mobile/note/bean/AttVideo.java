package com.elnoren.mobile.note.bean;

/**
 * The video part of a video attachment.
 */
public class AttVideo {
    private String url;
    private String objectId2;
    private String resid;
    private int isMirror;
    private String file_path;
    private String fileTitle;
    private String coverUrl;
    private long fileLength;
    private long videoLength;

    public String getUrl() {
        return url;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public String getResid() {
        return resid;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getFileLength() {
        return fileLength;
    }

    /**
     * In seconds.
     */
    public long getVideoLength() {
        return videoLength;
    }
}
