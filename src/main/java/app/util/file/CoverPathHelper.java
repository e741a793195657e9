/*
 * Turns names and source strings into file paths: images and files go under the external cache (or
 * the internal one), covers under AppDirs.rootDir and downloads under the internal cache. Cover
 * and download names are MD5 hex plus an extension, so one source always maps to one file.
 */
package app.util.file;

import android.content.Context;

import java.io.File;

import app.base.runtime.AppRuntime;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import app.main.files.AppDirs;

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
        // getExternalCacheDir returns null when external storage is unavailable.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }


    public static String getCoverPath(String video) {
        // Unlike the other paths, the cover folder is not created here.
        return new File(new File(AppDirs.rootDir, "cover"), md5(video) + ".jpg").getPath();
    }

    static String md5(String text) {
        try {
            // String.valueOf turns a null input into the text "null", which is then hashed like
            // any string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            // %032x puts back the leading zeros that BigInteger drops, so every name is 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDownloadPath(String url) {
        return path("download", url, ".mp4");
    }

    private static String path(String folder, String url, String extension) {
        File dir = new File(AppRuntime.getInstance().getContext().getCacheDir(), folder);
        dir.mkdirs();
        return new File(dir, md5(url) + extension).getAbsolutePath();
    }
}
