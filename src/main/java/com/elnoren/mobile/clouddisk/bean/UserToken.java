/*
 * Carries one disk token string, which is read through get_token and never set here.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * A disk token.
 */
public class UserToken {
    private String _token;

    public String get_token() {
        return _token;
    }
}
