/*
 * Exposes the build's DEBUG flag as one app-wide constant.
 */
package app.base;

import com.elnoren.mobile.StudyBuildConfig;

/**
 * App-wide switches.
 */
public final class AppConfig {
    public static final boolean DEBUG = StudyBuildConfig.DEBUG;
}
