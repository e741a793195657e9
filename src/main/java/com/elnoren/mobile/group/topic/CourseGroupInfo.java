/*
 * Carries a course group's role, its class info string, the course id, a position and a course
 * summary. The fields are set through setters, and the object is parceled via JsonParcelable.
 */
package com.elnoren.mobile.group.topic;

import app.util.json.JsonParcelable;
import com.elnoren.misavio.common.model.Course;

/**
 * The course a course group belongs to, with its classes.
 */
public class CourseGroupInfo extends JsonParcelable {
    private int role;
    /**
     * Kept as one String rather than as CourseGroupClassItem objects; its format is left to
     * callers.
     */
    private String classInfos;
    private String courseId;
    private int position;
    private Course simpleCourseInfo;

    public void setRole(int role) {
        this.role = role;
    }

    public void setClassInfos(String classInfos) {
        this.classInfos = classInfos;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSimpleCourseInfo(Course simpleCourseInfo) {
        this.simpleCourseInfo = simpleCourseInfo;
    }

    public static final Creator<CourseGroupInfo> CREATOR = JsonParcelable.creator(CourseGroupInfo.class);
}
