package com.elnoren.mobile.attachment;

import com.elnoren.mobile.note.bean.AttVideo;

import app.util.json.JsonParcelable;

/**
 * An attachment of a note; attachmentType 29 is a video carried in att_video.
 */
public class Attachment extends JsonParcelable {
    public static final Creator<Attachment> CREATOR = JsonParcelable.creator(Attachment.class);

    private String cid;
    private int attachmentType;
    private AttVideo att_video;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }
}
