package com.elnoren.mobile.note;

/**
 * The reply order chosen for a note: 2 oldest first, 3 newest first.
 */
public class NoteReplyOrder {
    private String cid;
    private int type;
    private int orders;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
