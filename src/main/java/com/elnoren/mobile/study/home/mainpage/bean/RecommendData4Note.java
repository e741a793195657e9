package com.elnoren.mobile.study.home.mainpage.bean;

import java.util.List;

/**
 * The notes recommended under a note, with their banner.
 */
public class RecommendData4Note {
    private List<RecommendNote> data;
    private Banner banner;

    public List<RecommendNote> getData() {
        return data;
    }

    public Banner getBanner() {
        return banner;
    }
}
