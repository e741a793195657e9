/*
 * Runs as an AsyncTask. onPreExecute tells the callback it has started, doInBackground posts the
 * multipart form synchronously through the shared HTTP client, and onPostExecute hands the Result
 * back on the main thread. While OkHttp writes the body, ProgressBody calls publishProgress, which
 * reaches onProgress on the main thread. The callback field is read at each of these points, so
 * detach silences everything not yet delivered.
 */
package cloud.evvelor;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;

import java.io.File;
import java.io.IOException;

import common.network.ApiClient;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads one file to the cloud disk (type 1: a video, 0: a picture) and hands the server's reply
 * over as the Result's raw data; progress goes out in percent.
 */
public class UploadTask extends AsyncTask<Void, Integer, Result> {

    public interface UploadCallback {
        void onStart();

        void onResult(Result result);

        void onProgress(int progress, int maxProgress);
    }

    private final File file;
    private final int type;
    private UploadCallback callback;

    /**
     * The context and priority are the caller's; the upload runs on the executor it is given.
     */
    public UploadTask(File file, Context context, int type, int priority) {
        this.file = file;
        this.type = type;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops telling the callback.
     */
    public void detach() {
        callback = null;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Result doInBackground(Void... voids) {
        return upload();
    }

    /**
     * Sends the file as multipart "file"; status 1 when the server answered.
     */
    public Result upload() {
        Result result = new Result();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("puid", String.valueOf(AccountManager.getInstance().getAccount().getPuid()))
                .addFormDataPart("type", String.valueOf(type))
                .addFormDataPart("file", file.getName(), new ProgressBody(file))
                .build();
        // panUrl is read when the request is built and must end with a slash, because "upload" is
        // appended to it directly.
        Request request = new Request.Builder().url(ApiConfig.panUrl + "upload").post(body).build();
        try (Response response = ApiClient.getHttpClient().newCall(request).execute()) {
            // Only a 2xx reply sets status 1 and the body text; otherwise the message is the HTTP
            // reason phrase or the exception's message.
            if (response.isSuccessful()) {
                result.setStatus(1);
                result.setRawData(response.body().string());
            } else {
                result.setMessage(response.message());
            }
        } catch (IOException e) {
            result.setMessage(e.getMessage());
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) {
            // values[0] is the percent, and values[1] is the fixed maximum of 100.
            callback.onProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * The file's bytes, publishing the share sent after each chunk.
     */
    class ProgressBody extends RequestBody {
        final File file;

        ProgressBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            // Any type other than 1 is labelled as a JPEG.
            return MediaType.get(type == 1 ? "video/mp4" : "image/jpeg");
        }

        @Override
        public long contentLength() {
            // A known length lets OkHttp send a Content-Length header instead of chunking the
            // body.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // max(1, …) keeps the division below from dividing by zero. An empty file reads -1 at
            // once, so no progress is published.
            long total = Math.max(1, file.length());
            long sent = 0;
            try (Source source = Okio.source(file)) {
                for (long n; (n = source.read(sink.buffer(), 8192)) != -1; ) {
                    // Flushing hands each chunk to the underlying sink before it is counted. For
                    // example, a 20,000-byte file read as 8192, 8192 and 3616 bytes reports 40, 81
                    // and then 100.
                    sink.flush();
                    sent += n;
                    publishProgress((int) (sent * 100 / total), 100);
                }
            }
        }
    }
}
