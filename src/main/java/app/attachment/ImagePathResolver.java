package app.attachment;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import app.main.files.AppDirs;
import app.util.common.BitmapSaver;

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


    /**
     * Saves the bitmap as a JPEG named after the attachment cid; null when it can't be saved.
     */
    public static String resolvePath(Bitmap bitmap, String cid) {
        File file = new File(new File(AppDirs.rootDir, "images"), cid + "_" + System.currentTimeMillis() + ".jpg");
        return BitmapSaver.save(bitmap, file.getPath(), Bitmap.CompressFormat.JPEG, 90) ? file.getPath() : null;
    }

    /**
     * The image's width and height as stored, {0, 0} when it can't be read.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * The clockwise rotation, in degrees, that the image's EXIF orientation asks for.
     */
    public static int getRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
