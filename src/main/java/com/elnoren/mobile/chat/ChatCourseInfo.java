package com.elnoren.mobile.chat;

import app.util.json.JsonParcelable;

/**
 * The course and class a chat belongs to.
 */
public class ChatCourseInfo extends JsonParcelable {
    private String courseId;
    private String classId;

    public static final Creator<ChatCourseInfo> CREATOR = JsonParcelable.creator(ChatCourseInfo.class);
}
