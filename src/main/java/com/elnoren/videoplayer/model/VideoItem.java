/*
 * Bean for one video. Both players read getAddress().getCarityList() in setUp without null checks,
 * so the address and its list must be set first. fileName and subtitleUrl have getters, but
 * nothing in this class assigns them.
 */
package com.elnoren.videoplayer.model;

/**
 * A video to play: its addresses, name, id and the viewer's puid.
 */
public class VideoItem {
    private VideoAddress address;
    private String name;
    private String id;
    private String puid;

    public VideoAddress getAddress() {
        return address;
    }

    public void setAddress(VideoAddress address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    private String fileName;

    private String subtitleUrl;

    public String getFileName() {
        return fileName;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }
}
