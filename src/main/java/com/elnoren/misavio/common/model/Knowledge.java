package com.elnoren.misavio.common.model;

/**
 * A knowledge point (chapter) of a course.
 */
public class Knowledge {
    public String id;
    public String courseid;
    public String name;
    public String label;
}
