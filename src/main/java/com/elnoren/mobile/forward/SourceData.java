package com.elnoren.mobile.forward;

import java.util.List;

import app.util.json.JsonParcelable;

/**
 * What is forwarded besides the attachments: the videos and the kind of source.
 */
public class SourceData extends JsonParcelable {
    public static final Creator<SourceData> CREATOR = JsonParcelable.creator(SourceData.class);

    private List<ForwardVideoInfo> videoInfoList;
    private int sourceType;

    public List<ForwardVideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(List<ForwardVideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
