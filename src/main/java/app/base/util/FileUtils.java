package app.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.main.files.AppDirs;

/**
 * Keeps the text of the content being shared in the app's share file.
 */
public class FileUtils {

    /**
     * Writes the text over the share file; false when it can't be written.
     */
    public static boolean process(String text) {
        File file = new File(new File(AppDirs.rootDir, "share"), "content.txt");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
