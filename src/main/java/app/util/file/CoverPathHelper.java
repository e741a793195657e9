package app.util.file;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.base.runtime.AppRuntime;

/**
 * Where the app caches a video's cover and the video itself, named after their address.
 */
public class CoverPathHelper {

    public static String getCoverPath(String url) {
        return path("cover", url, ".jpg");
    }

    public static String getDownloadPath(String url) {
        return path("download", url, ".mp4");
    }

    private static String path(String folder, String url, String extension) {
        File dir = new File(AppRuntime.getInstance().getContext().getCacheDir(), folder);
        dir.mkdirs();
        return new File(dir, md5(url) + extension).getAbsolutePath();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
