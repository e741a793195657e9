/*
 * Holds the video side of a video attachment as a plain bean with no logic of its own. It carries
 * two object ids plus a resource id, a title and cover, two local paths and lengths. It also keeps
 * a create time, a mirror flag with its Mirror settings, a file id, frame size and a status. Every
 * field has a getter and setter that store the value unchanged, with no checks on it.
 */
package com.elnoren.mobile.note.bean;

import com.elnoren.study.account.model.Mirror;

/**
 * The video part of a video attachment.
 */
public class AttVideo {
    /**
     * Declared ahead of the other fields, with its getter next to it; it is set through setUrl
     * further down.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    private String objectId;

    private String objectId2;

    private String resid;

    private String fileTitle;

    private String coverUrl;

    /**
     * Two separate local paths are kept, file_path and compressPath, and neither is derived from
     * the other here.
     */
    private String file_path;

    private String compressPath;

    /**
     * Length fields are longs, while the type is a String, not a code number.
     */
    private long videoLength;

    private String type;

    private long fileLength;

    private long createTime;

    /**
     * The int isMirror and the Mirror object are stored independently; nothing here keeps them
     * consistent.
     */
    private int isMirror;

    private String fid;

    private Mirror mirrorConfig;

    /**
     * Width and height are ints that are stored as given, with no check that they are positive.
     */
    private int videoWidth;

    private int videoHeight;

    /**
     * Status is a bare int whose values are not defined in this class.
     */
    private int status;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public Mirror getMirrorConfig() {
        return mirrorConfig;
    }

    public void setMirrorConfig(Mirror mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
