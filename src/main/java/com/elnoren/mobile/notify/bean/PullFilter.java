package com.elnoren.mobile.notify.bean;

import java.util.List;

/**
 * The filters offered over notices (the user's folders), and the one a notice sits in.
 */
public class PullFilter {
    private List<Folders> list;
    private String selected;

    public List<Folders> getList() {
        return list;
    }

    public String getSelected() {
        return selected;
    }
}
