package com.elnoren.mobile.live;

/**
 * State of a live: 0 not started.
 */
public class LiveStatus {
    private int livestatus;

    public LiveStatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getLivestatus() {
        return livestatus;
    }
}
