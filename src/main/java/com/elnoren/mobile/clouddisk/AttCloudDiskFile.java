package com.elnoren.mobile.clouddisk;

/**
 * The cloud-disk file part of an attachment (att_clouddisk).
 */
public class AttCloudDiskFile {
    private String fileId;
    private String resid;
    private String name;
    private String thumbnail;

    public String getFileId() {
        return fileId;
    }

    public String getResid() {
        return resid;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
