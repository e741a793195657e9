/*
 * Holds a recipient count and a list of contacts; the count is a separate field and is not
 * computed from the list.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The recipients of a notice.
 */
public class NoticeDetailsPersonnel {
    private int count;
    private List<ContactPersonInfo> list;

    public int getCount() {
        return count;
    }

    public List<ContactPersonInfo> getList() {
        return list;
    }
}
