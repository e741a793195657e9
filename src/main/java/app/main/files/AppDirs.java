/*
 * Holds the app's private files folder, read from the runtime context when the class first loads.
 */
package app.main.files;

import java.io.File;

import app.base.runtime.AppRuntime;

/**
 * The app's own folders.
 */
public class AppDirs {
    public static File rootDir = AppRuntime.getInstance().getContext().getFilesDir();
}
