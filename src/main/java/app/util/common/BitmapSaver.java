package app.util.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;

import common.network.ApiClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Image helpers: shows an image from a URL or a local file in an ImageView.
 */
public class BitmapSaver {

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
}
