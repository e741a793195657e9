/*
 * Carries another user's puid, uid and name; only the puid and the name are read back.
 */
package com.elnoren.mobile.group;

/**
 * Another user's public profile.
 */
public class UserProfile {
    private String puid;
    private String uid;
    private String name;

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }
}
