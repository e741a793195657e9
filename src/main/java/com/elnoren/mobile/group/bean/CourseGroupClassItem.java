/*
 * Describes one class of a course group: its class, chat, board and course ids, a name and an int
 * rule. Every field is written through setters, and the object is parceled via JsonParcelable.
 */
package com.elnoren.mobile.group.bean;

import app.util.json.JsonParcelable;

/**
 * A class of a course group.
 */
public class CourseGroupClassItem extends JsonParcelable {
    private String classId;
    private String name;
    private String chatId;
    private String classBbsid;
    private String courseId;
    private int rule;

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setClassBbsid(String classBbsid) {
        this.classBbsid = classBbsid;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    /**
     * Android looks up this static field to rebuild the item from a Parcel.
     */
    public static final Creator<CourseGroupClassItem> CREATOR = JsonParcelable.creator(CourseGroupClassItem.class);
}
