package com.elnoren.mobile.clouddisk.bean;

/**
 * The cloud disk's reply: a result (1 is success), a message and the data.
 */
public class CloudResponse<T> {
    private int result;
    private String msg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
