package com.elnoren.mobile.resource.flower;

/**
 * The flowers a user has received.
 */
public class UserFlower {
    private String uid;
    private int count;

    public String getUid() {
        return uid;
    }

    public int getCount() {
        return count;
    }
}
