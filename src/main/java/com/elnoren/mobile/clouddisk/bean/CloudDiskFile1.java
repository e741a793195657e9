package com.elnoren.mobile.clouddisk.bean;

/**
 * A file or folder on the cloud disk.
 */
public class CloudDiskFile1 {
    private String objectId;
    private String resid;
    private String puid;

    public String getObjectId() {
        return objectId;
    }

    public String getResid() {
        return resid;
    }

    public String getPuid() {
        return puid;
    }
}
