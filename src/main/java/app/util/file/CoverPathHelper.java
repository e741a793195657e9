package app.util.file;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.main.files.AppDirs;

/**
 * Where the cover picture of a video is cached: one JPEG per video path or address.
 */
public class CoverPathHelper {

    public static String getCoverPath(String video) {
        return new File(new File(AppDirs.rootDir, "cover"), md5(video) + ".jpg").getPath();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
