package lib;

import com.elnoren.mobile.StudyBuildConfig;

/**
 * Whether debug output is on.
 */
public final class DebugConfig {
    public static boolean isDebug = StudyBuildConfig.DEBUG;
}
