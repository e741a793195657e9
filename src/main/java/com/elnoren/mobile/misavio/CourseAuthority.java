/*
 * Holds one int permission flag per course area, each with a plain getter and setter. There is no
 * range check, so any int that a caller or parsed data supplies is kept as given.
 */
package com.elnoren.mobile.misavio;

/**
 * What the user may do in a course, one flag for each part of it.
 */
public class CourseAuthority {
    /**
     * These are ints, not booleans, and nothing here limits them to 0 or 1. Each flag stays 0, the
     * Java default, until it is set.
     */
    private int courseset;
    private int discuss;
    private int editChapter;
    private int examine;
    private int homework;
    private int information;
    private int knowledge;
    private int notice;
    private int statistics;

    public int getCourseset() {
        return courseset;
    }

    /**
     * Setters only change this object; they trigger no save or notification.
     */
    public void setCourseset(int courseset) {
        this.courseset = courseset;
    }

    public int getDiscuss() {
        return discuss;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public int getEditChapter() {
        return editChapter;
    }

    public void setEditChapter(int editChapter) {
        this.editChapter = editChapter;
    }

    public int getExamine() {
        return examine;
    }

    public void setExamine(int examine) {
        this.examine = examine;
    }

    public int getHomework() {
        return homework;
    }

    public void setHomework(int homework) {
        this.homework = homework;
    }

    public int getInformation() {
        return information;
    }

    public void setInformation(int information) {
        this.information = information;
    }

    public int getKnowledge() {
        return knowledge;
    }

    public void setKnowledge(int knowledge) {
        this.knowledge = knowledge;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getStatistics() {
        return statistics;
    }

    public void setStatistics(int statistics) {
        this.statistics = statistics;
    }
}
