package app.main.video.compress;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.main.video.compress.format.CompressConfig;

/**
 * Stand-in for the video compressor, which has no served package that runs here: it copies the
 * file through unchanged on a thread of its own and reports on the main thread.
 */
public class VideoCompressor {
    private static final VideoCompressor instance = new VideoCompressor();

    public interface CompressCallback {
        void onProgress(double progress);

        void onSuccess();

        void onFail(Exception e);

        void onCancel();
    }

    public static VideoCompressor getInstance() {
        return instance;
    }

    public void compress(final String src, final String dst, CompressConfig config, final CompressCallback callback) throws IOException {
        if (!new File(src).isFile()) {
            throw new IOException("no such file: " + src);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(1);
                            callback.onSuccess();
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e);
                        }
                    });
                }
            }
        }).start();
    }
}
