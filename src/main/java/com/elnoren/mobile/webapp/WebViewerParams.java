package com.elnoren.mobile.webapp;

import java.io.Serializable;

/**
 * What the web viewer shows: the page's url and title and how the viewer presents it.
 */
public class WebViewerParams implements Serializable {
    private String url;
    private String title;
    private int useClientTool;
    private boolean scalability = true;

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
}
