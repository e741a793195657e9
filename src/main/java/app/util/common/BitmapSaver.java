package app.util.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import java.io.InputStream;
import common.network.ApiClient;
import okhttp3.Request;
import okhttp3.Response;
import android.app.Activity;
import java.io.FileInputStream;

/**
 * Saves pictures to files.
 */
public class BitmapSaver {

    /**
     * Writes the bitmap to path in the format and quality given, making the folder when needed.
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Loads in the background (http(s) through the app's HTTP client, otherwise a file path) and
     * shows the image; an image that does not load leaves the view as it is.
     */
    public static void display(Context context, String url, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            return;
        }
        imageView.setTag(url);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            if (url.startsWith("http")) {
                Request request = new Request.Builder().url(url).build();
                try (Response response = ApiClient.getHttpClient().newCall(request).execute();
                     InputStream in = response.body().byteStream()) {
                    bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(in) : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(url.replaceFirst("^file://", ""));
            }
            Bitmap loaded = bitmap;
            main.post(() -> {
                if (loaded != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(loaded);
                }
            });
        }).start();
    }


    public static boolean isFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isFinishing(Context context) {
        return !(context instanceof Activity) || isFinishing((Activity) context);
    }

    /**
     * Copies a file, making the target's folder when needed.
     */
    public static boolean copyFile(File from, File to) {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return copy(new FileInputStream(from), to);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies a stream into a file and closes the stream.
     */
    public static boolean copy(InputStream from, File to) {
        try (InputStream in = from; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
