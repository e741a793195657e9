package com.elnoren.videoplayer.model;

/**
 * A video for the player: its addresses, name, file name and subtitle.
 */
public class VideoItem {
    private VideoAddress address;
    private String name;
    private String fileName;
    private String subtitleUrl;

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

    public String getFileName() {
        return fileName;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }
}
