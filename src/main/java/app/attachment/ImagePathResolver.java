package app.attachment;

import android.graphics.Bitmap;

import java.io.File;

import app.main.files.AppDirs;
import app.util.common.BitmapSaver;

/**
 * Puts pictures in files to upload them.
 */
public class ImagePathResolver {

    /**
     * Saves the bitmap as a JPEG named after the attachment cid; null when it can't be saved.
     */
    public static String resolvePath(Bitmap bitmap, String cid) {
        File file = new File(new File(AppDirs.rootDir, "images"), cid + "_" + System.currentTimeMillis() + ".jpg");
        return BitmapSaver.save(bitmap, file.getPath(), Bitmap.CompressFormat.JPEG, 90) ? file.getPath() : null;
    }
}
