/*
 * Carries a folder's name, uid and numeric cfid, filled only through setters; cfid is a long, like
 * Resource's.
 */
package com.elnoren.mobile.resource;

/**
 * Content of a folder resource.
 */
public class FolderInfo {
    private String folderName;
    private String uid;
    private long cfid;

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }
}
