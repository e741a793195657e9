/*
 * Generic reply envelope read through getters, holding a result code, a message and typed data;
 * subclasses such as CloudResponse fix T.
 */
package com.elnoren.mobile.main.branch.model;

/**
 * Reply envelope: {"result": 1, "msg": "...", "data": ...}.
 */
public class ResponseResult<T> {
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
