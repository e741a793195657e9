package com.elnoren.mobile.clouddisk.bean;

import com.elnoren.mobile.clouddisk.CloudVideoObject;

/**
 * The cloud disk's answer to a media query: a message and the play addresses.
 */
public class CloudMediaResponse {
    private String msg;
    private CloudVideoObject data;

    public String getMsg() {
        return msg;
    }

    public CloudVideoObject getData() {
        return data;
    }
}
