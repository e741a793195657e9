package com.elnoren.mobile.group;

/**
 * Where a reply stands in the reply list: the record to load from, the count of all replies, the
 * paging value and 1 when replies come before it.
 */
public class ReplyPosition {
    private int record;
    private int allCount;
    private String lastValue;
    private int hasPreviousReply;

    public int getRecord() {
        return record;
    }

    public int getAllCount() {
        return allCount;
    }

    public String getLastValue() {
        return lastValue;
    }

    public int getHasPreviousReply() {
        return hasPreviousReply;
    }
}
