package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

/**
 * A notice folder: its settings, its count of notices and, where asked for, the notices.
 */
public class Folders {
    private String id;
    private String name;
    private int top;
    private int count;
    private List<NoticeInfo> list;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTop() {
        return top;
    }

    public int getCount() {
        return count;
    }

    public List<NoticeInfo> getList() {
        return list;
    }
}
