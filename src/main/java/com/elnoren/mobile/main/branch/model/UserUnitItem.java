package com.elnoren.mobile.main.branch.model;

/**
 * A unit, shown to the users of the units listed in showUserFids ("1,2").
 */
public class UserUnitItem {
    private int fid;
    private String name;
    private String showUserFids;

    public int getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getShowUserFids() {
        return showUserFids;
    }
}
