package com.fanzhou.to;

/**
 * Reply envelope: {"result": 1, "errorMsg": "...", "msg": ...}.
 */
public class TMsg<T> {
    private int result;
    private String errorMsg;
    private T msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }
}
