package app.attachment;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files for images and documents the editor hands over.
 */
public class ImagePathResolver {

    /**
     * Decodes base64 data into the file at path; false when the data or the write fails.
     */
    public static boolean saveBase64(String base64, String path) {
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return true;
        } catch (IllegalArgumentException | IOException e) {
            return false;
        }
    }
}
