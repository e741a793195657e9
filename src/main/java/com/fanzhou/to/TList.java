package com.fanzhou.to;

import java.util.List;

/**
 * One page of a list, with the count of all items and the value to ask the next page from.
 */
public class TList<T> {
    private List<T> list;
    private int allCount;
    private String lastValue;
    private int lastPage;

    public List<T> getList() {
        return list;
    }

    public int getAllCount() {
        return allCount;
    }

    public String getLastValue() {
        return lastValue;
    }

    /** 1 when this page is the last. */
    public int getLastPage() {
        return lastPage;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
