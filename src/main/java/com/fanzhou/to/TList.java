package com.fanzhou.to;

import java.util.List;

/**
 * One page of a list, with the count of all items and the value to ask the next page from.
 */
public class TList<T> {
    private List<T> list;
    private int allCount;
    private String lastValue;

    public List<T> getList() {
        return list;
    }

    public int getAllCount() {
        return allCount;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
