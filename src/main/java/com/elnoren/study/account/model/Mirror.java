/*
 * Two domain strings of a unit, filled only by Gson as part of a stored Account.
 */
package com.elnoren.study.account.model;

/**
 * A unit's mirror servers.
 */
public class Mirror {
    private String moocDomain;
    private String panDomain;

    public String getMoocDomain() {
        return moocDomain;
    }

    public String getPanDomain() {
        return panDomain;
    }
}
