package com.elnoren.study.screencast.websocket.message;

/**
 * A message to the cast screen: its type (the ordinal of a {@link MsgType}) and its body.
 */
public class NoticeBody {
    private int type;
    private Object body;

    public NoticeBody(int type, Object body) {
        this.type = type;
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public Object getBody() {
        return body;
    }

    public enum MsgType {
        TEACH_PLAN
    }
}
