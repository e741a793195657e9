/*
 * Holds the course part of a chat attachment, filled by field name when Gson parses the
 * att_chat_course key. type, atype, status and aid have getters only, while url and liveStatus can
 * be set afterwards. The nested LiveParams carries a puid.
 */
package com.elnoren.mobile.chat;

import com.elnoren.mobile.live.LiveStatus;

/**
 * The course part of a course chat attachment: a live (type 4) or a course activity (atype 5).
 */
public class AttChatCourse {
    private int type;
    private int atype;
    private int status;
    private String aid;
    private String url;
    private LiveParams liveParams;
    private LiveStatus liveStatus;

    public int getType() {
        return type;
    }

    public int getAtype() {
        return atype;
    }

    public int getStatus() {
        return status;
    }

    public String getAid() {
        return aid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }

    public void setLiveStatus(LiveStatus liveStatus) {
        this.liveStatus = liveStatus;
    }

    public static class LiveParams {
        private String puid;

        public String getPuid() {
            return puid;
        }
    }
}
