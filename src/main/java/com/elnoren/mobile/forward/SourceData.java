/*
 * Bundles forwarded videos, a source kind and a chat attachment for forwarding, and is parceled
 * through the CREATOR that JsonParcelable builds.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

import app.util.json.JsonParcelable;

/**
 * What is forwarded besides the attachments: the videos and the kind of source.
 */
public class SourceData extends JsonParcelable {
    /**
     * Android looks up a static field named CREATOR to rebuild a SourceData from a Parcel.
     */
    public static final Creator<SourceData> CREATOR = JsonParcelable.creator(SourceData.class);

    private List<ForwardVideoInfo> videoInfoList;
    /**
     * Only written here; no getter reads it back.
     */
    private int sourceType;
    private Attachment chatAttachment;

    public List<ForwardVideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(List<ForwardVideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }
}
