package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * The recommendation service's answer: a status (true is success) and the recommendations.
 */
public class RecommendResponse4Note {
    private boolean status;
    private RecommendData4Note data;

    public boolean isStatus() {
        return status;
    }

    public RecommendData4Note getData() {
        return data;
    }
}
