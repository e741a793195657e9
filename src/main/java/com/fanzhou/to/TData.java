/*
 * The generic reply envelope read by Gson. It has an int result, separate errorMsg and msg
 * strings, and a typed data payload. Only result and data have setters.
 */
package com.fanzhou.to;

/**
 * The service envelope {"result": 1, "errorMsg": "...", "msg": "...", "data": ...}; result 1 is
 * success.
 */
public class TData<T> {
    private int result;
    private String errorMsg;
    private String msg;
    /**
     * Gson fills this from the type given when parsing, such as TData of a concrete class.
     */
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
