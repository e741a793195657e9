package com.elnoren.study.account.model;

/**
 * A unit's mirror servers.
 */
public class Mirror {
    private String moocDomain;

    public String getMoocDomain() {
        return moocDomain;
    }
}
