package com.elnoren.mobile.group;

/**
 * What the reader may do with a note or plan: delete and update, 1 allowed.
 */
public class OperationAuth {
    private int delete;
    private int update;

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getUpdate() {
        return update;
    }
}
