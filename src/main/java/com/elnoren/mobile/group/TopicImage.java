package com.elnoren.mobile.group;

import com.fanzhou.common.PreviewConfig;

import app.util.json.JsonParcelable;

/**
 * An image of a topic or notice: its address, a local file while it uploads, its code and place,
 * and what the image viewer may do with it.
 */
public class TopicImage extends JsonParcelable {
    public static final Creator<TopicImage> CREATOR = JsonParcelable.creator(TopicImage.class);

    private String imgUrl;
    private String localPath;
    private String code;
    private int position;
    private boolean uploadOriginal;
    private PreviewConfig config;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        this.uploadOriginal = uploadOriginal;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }
}
