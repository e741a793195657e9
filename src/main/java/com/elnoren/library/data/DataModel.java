package com.elnoren.library.data;

import java.util.List;

/**
 * Reply envelope for a list: {"result": 1, "msg": "...", "data": [...]}.
 */
public class DataModel<T> {
    private int result;
    private String msg;
    private List<T> data;

    public int getResult() {
        return result;
    }

    public List<T> getData() {
        return data;
    }
}
