package com.elnoren.mobile.group;

/**
 * What the reader may do with the replies of a note, 1 allowed.
 */
public class ReplyAuth {
    private int add;
    private int delete;
    private int update;
    private int topSet;

    public void setAdd(int add) {
        this.add = add;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }
}
