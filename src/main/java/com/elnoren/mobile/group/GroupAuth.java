package com.elnoren.mobile.group;

/**
 * What the user may do in a group.
 */
public class GroupAuth {
    private int dismiss;

    public int getDismiss() {
        return dismiss;
    }
}
