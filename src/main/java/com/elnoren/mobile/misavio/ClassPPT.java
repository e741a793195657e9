package com.elnoren.mobile.misavio;

/**
 * A PPT of a course chapter.
 */
public class ClassPPT {
    public String id;
    public String name;
    public String url;
    public String taskId;
}
