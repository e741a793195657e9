/*
 * Fixed build values, with DEBUG and IS_BETA both false.
 */
package com.elnoren.mobile;

/**
 * The app's build constants.
 */
public final class StudyBuildConfig {
    public static final String APPLICATION_ID = "com.elnoren.mobile";
    public static final boolean DEBUG = false;
    public static final boolean IS_BETA = false;
}
