/*
 * The reply envelope for paged lists. Its data is a TList of the item type. Unlike TData, it has
 * setters for result, errorMsg and data but not for msg.
 */
package com.fanzhou.to;

/**
 * The service envelope for a page of a list: {"result": 1, "errorMsg": "...", "data": {"list": [...], ...}}.
 */
public class TDataList<T> {
    private int result;
    private String errorMsg;
    private String msg;
    /**
     * Holds one page with its item list and paging fields, rather than a bare payload.
     */
    private TList<T> data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public TList<T> getData() {
        return data;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setData(TList<T> data) {
        this.data = data;
    }
}
