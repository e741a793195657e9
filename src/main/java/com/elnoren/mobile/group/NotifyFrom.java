package com.elnoren.mobile.group;

/**
 * Which screen a note state change comes from: the note page or a note list.
 */
public enum NotifyFrom {
    TOPICBODY,
    TOPICLIST
}
