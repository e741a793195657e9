package com.elnoren.mobile.main.branch.model;

import java.util.List;

/**
 * The units the server offers the user.
 */
public class UserUnit {
    private List<UserUnitItem> configList;

    public List<UserUnitItem> getConfigList() {
        return configList;
    }
}
