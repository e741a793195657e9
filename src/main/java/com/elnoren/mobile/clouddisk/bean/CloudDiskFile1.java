/*
 * Carries one cloud disk entry, either a file or a folder, read through getters; after the object
 * is filled, only the owner puid can still be changed.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * A file or folder on the cloud disk.
 */
public class CloudDiskFile1 {
    private String resid;
    private String objectId;
    private String puid;
    private String name;
    /**
     * False marks a folder, per the class comment.
     */
    private boolean isfile;

    public String getResid() {
        return resid;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public boolean isFile() {
        return isfile;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
