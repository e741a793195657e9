package com.elnoren.mobile.notify.bean;

import java.util.List;

/**
 * The service envelope for a page of a notice's readers (or non-readers).
 */
public class TDataReaderList {
    private int result;
    private String errorMsg;
    private int allCount;
    private List<NoticeReadInfo> list;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getAllCount() {
        return allCount;
    }

    public List<NoticeReadInfo> getList() {
        return list;
    }
}
