/*
 * Serializable bundle of settings handed to the web viewer, which lets it travel as one Intent
 * extra. Each field has a plain get/set pair with no checks. Every field starts at zero, false or
 * null except scalability.
 */
package com.elnoren.mobile.webapp;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What the web viewer shows: the page's url and title and how the viewer presents it.
 */
public class WebViewerParams implements Serializable {
    private String url;
    private String title;
    private int useClientTool;
    /**
     * Starts true, so scaling is on unless turned off.
     */
    private boolean scalability = true;
    /**
     * Declared as HashMap, a Serializable type, so the whole object stays serializable; null when
     * there are no fields.
     */
    private HashMap<String, String> postFields;
    private int toolbarType;
    private boolean canLandscape;
    private int showCloseBtnOnForwardPage;
    /**
     * Starts false.
     */
    private boolean canPull;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public boolean isScalability() {
        return scalability;
    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }

    public HashMap<String, String> getPostFields() {
        return postFields;
    }

    public void setPostFields(HashMap<String, String> postFields) {
        this.postFields = postFields;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public boolean isCanLandscape() {
        return canLandscape;
    }

    public void setCanLandscape(boolean canLandscape) {
        this.canLandscape = canLandscape;
    }

    public int getShowCloseBtnOnForwardPage() {
        return showCloseBtnOnForwardPage;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public boolean isCanPull() {
        return canPull;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }
}
