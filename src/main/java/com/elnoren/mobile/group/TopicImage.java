package com.elnoren.mobile.group;

/**
 * An image of a topic or notice.
 */
public class TopicImage {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
