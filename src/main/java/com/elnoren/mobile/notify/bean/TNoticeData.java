package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * A page of notices and the time the page was made, to ask for newer ones.
 */
public class TNoticeData {
    private int allCount;
    private long updateTime;
    private List<NoticeInfo> list;

    public int getAllCount() {
        return allCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public List<NoticeInfo> getList() {
        return list;
    }
}
