package com.elnoren.study.screencast.bean;

/**
 * The cast service's answer to a status query: {"result": 1, "data": status}.
 */
public class ScreenCastStatusResponseResult {
    private int data;

    public int getData() {
        return data;
    }
}
