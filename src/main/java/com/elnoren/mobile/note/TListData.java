package com.elnoren.mobile.note;

import java.util.List;

/**
 * The service envelope for a list: {"result": 1, "errorMsg": "...", "list": [...], "allCount": n}.
 */
public class TListData<T> {
    private int result;
    private String errorMsg;
    private List<T> list;
    private int allCount;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<T> getList() {
        return list;
    }

    public int getAllCount() {
        return allCount;
    }
}
