package com.elnoren.study.contacts;

/**
 * A group of contacts the user made.
 */
public class PersonGroup {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
