package com.elnoren.mobile.group;

/**
 * A reply to a topic or notice.
 */
public class TopicReply {
    private String id;
    private String uuid;
    private String content;
    private String createrPuid;
    private String creater_name;
    private int top;
    private int praiseCount;

    public String getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getContent() {
        return content;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public int getTop() {
        return top;
    }

    public int getPraiseCount() {
        return praiseCount;
    }
}
