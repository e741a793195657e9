/*
 * Plain public fields for one course, with isMirror held as an int flag.
 */
package com.elnoren.misavio.common.model;

/**
 * A course.
 */
public class Course {
    public String id;
    public String name;
    public String fid;
    public int isMirror;
    public String classscore;
    public String imageurl;
    public String teacherfactor;
}
