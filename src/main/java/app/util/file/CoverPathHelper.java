package app.util.file;

import android.content.Context;

import java.io.File;

import app.base.runtime.AppRuntime;

/**
 * Where the app keeps its cached files.
 */
public class CoverPathHelper {

    public static String getImagePath(String name) {
        return new File(dir("images"), name).getPath();
    }

    public static String getFilePath(String name) {
        return new File(dir("files"), name).getPath();
    }

    private static File dir(String name) {
        Context context = AppRuntime.getInstance().getContext();
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }
}
