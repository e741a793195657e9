package com.elnoren.misavio.common.model;

/**
 * A class of a course.
 */
public class Clazz {
    public String id;
    public String name;
    public String chatid;
    public String bbsid;
}
