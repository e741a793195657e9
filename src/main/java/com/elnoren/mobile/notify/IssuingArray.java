package com.elnoren.mobile.notify;

/**
 * One place a notice is issued to (a class or unit).
 */
public class IssuingArray {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
