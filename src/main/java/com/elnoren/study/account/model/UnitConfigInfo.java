package com.elnoren.study.account.model;

/**
 * A unit the user belongs to, with its mirror when the unit has one.
 */
public class UnitConfigInfo {
    private int fid;
    private Mirror mirror;

    public int getFid() {
        return fid;
    }

    public Mirror getMirror() {
        return mirror;
    }
}
