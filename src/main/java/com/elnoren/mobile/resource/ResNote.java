package com.elnoren.mobile.resource;

import java.util.List;

/**
 * A note kept as a resource (the content of a favourite): id, author, title, up to five
 * thumbnails and its share address.
 */
public class ResNote {
    private String cid;
    private String createrId;
    private String createrName;
    private String title;
    private List<String> imgs;
    private String shareUrl;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
