package com.fanzhou.to;

/**
 * A result (1 is success) with a list as its data, or an error message.
 */
public class TDataList<T> {
    private int result;
    private String errorMsg;
    private TList<T> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public TList<T> getData() {
        return data;
    }

    public void setData(TList<T> data) {
        this.data = data;
    }
}
