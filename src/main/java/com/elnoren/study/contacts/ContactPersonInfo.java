package com.elnoren.study.contacts;

/**
 * A person in the user's contacts (a class member).
 */
public class ContactPersonInfo {
    private String puid;
    private String name;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
