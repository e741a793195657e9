/*
 * Holds a course lesson plan read from data as a read-only bean: there are getters but no setters
 * or constructor arguments. Ids are longs, and the create and update times are longs whose units
 * are not stated here.
 */
package com.elnoren.mobile.note.bean;

/**
 * A lesson plan of a course.
 */
public class LessonPlan {
    private long id;
    private String name;
    private String courseName;
    private String teachPlanContent;
    private long createUid;
    private String createName;
    private long createTime;
    private long updateTime;
    /**
     * An int version kept alongside the update time.
     */
    private int version;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getTeachPlanContent() {
        return teachPlanContent;
    }

    public long getCreateUid() {
        return createUid;
    }

    public String getCreateName() {
        return createName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getVersion() {
        return version;
    }
}
