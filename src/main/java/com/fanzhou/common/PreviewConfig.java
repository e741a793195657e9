package com.fanzhou.common;

/**
 * What the image viewer offers for an image, 1 allowed: edit, replace, the options button.
 */
public class PreviewConfig {
    private int edit;
    private int replace;
    private int showOpt;

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public void setReplace(int replace) {
        this.replace = replace;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }
}
