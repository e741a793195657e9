package app.main.storage.config;

import java.io.File;

import app.main.files.AppDirs;

/**
 * Where media files are stored.
 */
public class StorageConfig {
    public static File videoDir = new File(AppDirs.rootDir, "video");
}
