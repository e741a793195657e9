package app.main.client.note;

import android.content.Context;

import java.io.File;

/**
 * The cached copies of notes on the device, one folder per note cid.
 */
public class NoteCacheManager {
    private static NoteCacheManager instance;

    private final File root;

    private NoteCacheManager(Context context) {
        root = new File(context.getCacheDir(), "note");
    }

    public static synchronized NoteCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteCacheManager(context.getApplicationContext());
        }
        return instance;
    }

    public File getCacheDir(String cid) {
        return new File(root, cid);
    }

    public void clearCache(String cid) {
        delete(getCacheDir(cid));
    }

    /**
     * The page's lifecycle: the cache work runs on the caller's thread, so there is nothing to
     * hold back or free.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
