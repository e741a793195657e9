package com.elnoren.mobile.misavio.model;

/**
 * A teacher's management data of a course: its students and whether it is disabled.
 */
public class TeacherCourseManageResponse {
    private int result;
    private String msg;
    private int studentCount;
    private int state;

    public int getResult() {
        return result;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public int getState() {
        return state;
    }
}
