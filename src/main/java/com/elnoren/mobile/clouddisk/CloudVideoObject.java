package com.elnoren.mobile.clouddisk;

/**
 * The play addresses of a cloud video: high, medium and standard definition.
 */
public class CloudVideoObject {
    private String hd;
    private String md;
    private String sd;

    public String getHd() {
        return hd;
    }

    public String getMd() {
        return md;
    }

    public String getSd() {
        return sd;
    }
}
