package com.elnoren.mobile.login.model;

/**
 * A class of a school, named by up to three group levels.
 */
public class UserUnitClass {
    private String schoolid;
    private String group1Name;
    private String group2Name;
    private String group3Name;

    public String getSchoolid() {
        return schoolid;
    }

    public String getGroup1Name() {
        return group1Name;
    }

    public String getGroup2Name() {
        return group2Name;
    }

    public String getGroup3Name() {
        return group3Name;
    }
}
