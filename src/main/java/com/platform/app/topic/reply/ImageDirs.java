package com.platform.app.topic.reply;

import java.io.File;

import app.main.files.AppDirs;

/**
 * Where images taken for replies are kept.
 */
public class ImageDirs {

    /**
     * The folder's path, ending with a separator.
     */
    public static String getImageDir() {
        return new File(new File(AppDirs.rootDir, "images"), "reply").getPath() + File.separator;
    }
}
