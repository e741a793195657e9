package com.elnoren.mobile.clouddisk;

/**
 * A file stored on the cloud disk: its object id, name, size and download address.
 */
public class CloudObject {
    private String objectid;
    private String filename;
    private long length;
    private String download;
    private String screenshot;

    public String getObjectid() {
        return objectid;
    }

    public String getFilename() {
        return filename;
    }

    public long getLength() {
        return length;
    }

    public String getDownload() {
        return download;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }
}
