package com.elnoren.mobile.live.voicelive;

/**
 * One danmaku as the server sends it; it is kept as the tag of the shown item.
 */
public class DanmakuTagModel {
    private String content;
    private long time;
    private String sendUid;

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public String getSendUid() {
        return sendUid;
    }
}
