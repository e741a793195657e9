package com.fanzhou.loader;

import java.util.List;

/**
 * One page of a list, with the size of the whole list.
 */
public class ListData<T> {
    private int allCount;
    private int pageCount;
    private List<T> list;

    public int getAllCount() {
        return allCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<T> getList() {
        return list;
    }
}
