package com.elnoren.mobile.clouddisk;

/**
 * The cloud-disk part of an attachment: a file on the user's disk.
 */
public class AttCloudDiskFile {
    private String fileId;
    private String resid;
    private int isMirror;
    private String name;

    public String getFileId() {
        return fileId;
    }

    public String getResid() {
        return resid;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getName() {
        return name;
    }

    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }
}
