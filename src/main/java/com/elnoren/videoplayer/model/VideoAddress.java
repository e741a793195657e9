package com.elnoren.videoplayer.model;

import java.util.List;

/**
 * The addresses of a video, one for each clarity.
 */
public class VideoAddress {
    private List<ClarityItem> carityList;

    public List<ClarityItem> getCarityList() {
        return carityList;
    }

    public void setCarityList(List<ClarityItem> carityList) {
        this.carityList = carityList;
    }
}
