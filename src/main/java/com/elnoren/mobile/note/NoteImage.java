/*
 * Describes one image of a note as a parcelable bean. ContentItems builds these from img tags,
 * filling the code and then either the local path or the URL. It also reuses the note's listed
 * images, matched by code or URL. The thumbnail and the original-upload flag have getters only, so
 * they keep whatever value the object was built with.
 */
package com.elnoren.mobile.note;

import app.util.json.JsonParcelable;

/**
 * An image of a note: its code, its address and thumbnail, a local file while it uploads, its
 * place and size.
 */
public class NoteImage extends JsonParcelable {
    public static final Creator<NoteImage> CREATOR = JsonParcelable.creator(NoteImage.class);

    private String code;
    private String imgUrl;
    private String litimg;
    /**
     * Set instead of imgUrl when the tag's address is a device path; ContentItems never sets both
     * on a new image.
     */
    private String localPath;
    /**
     * Position and size are plain ints with no bounds checked here.
     */
    private int position;
    private int width;
    private int height;
    private boolean uploadOriginal;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLitimg() {
        return litimg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isUploadOriginal() {
        return uploadOriginal;
    }
}
