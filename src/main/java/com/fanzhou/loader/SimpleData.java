/*
 * The two-field reply of a command, read by Gson: an int result and a message.
 */
package com.fanzhou.loader;

/**
 * A command's reply: {"result": 1, "msg": "..."}.
 */
public class SimpleData {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
