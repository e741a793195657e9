package com.elnoren.libhtmleditor.bean;

/**
 * The reply to creating a PPT classroom activity: the new activity's id.
 */
public class CreatePptActiveResponse {
    private int result;
    private String msg;
    private String activeId;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getActiveId() {
        return activeId;
    }
}
