package app.util.file;

import android.os.Environment;

import java.io.File;

/**
 * Folders the app saves media to, under the pictures folder.
 */
public class CacheDirManager {

    private static final CacheDirManager INSTANCE = new CacheDirManager();

    public static CacheDirManager getInstance() {
        return INSTANCE;
    }

    public File getDir(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        dir.mkdirs();
        return dir;
    }
}
