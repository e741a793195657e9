/*
 * Runs a list of note URLs one after another on AsyncTask's thread pool and reports back on the
 * main thread. onPreExecute is called before the first request, and onPostExecute gets the reply
 * to the last URL while earlier replies are dropped. The callback is read as each phase runs, so
 * it must be set before start to hear the first event.
 */
package core.study.mobile.group;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.to.TData;

import com.fanzhou.loader.DepDataLoader;

import app.base.task.NoteCallback;

/**
 * Sends the given note requests in turn in the background; the callback hears the start and gets
 * the last reply as a TData (result 0 when a request fails).
 */
public class NoteRequestTask {

    private NoteCallback callback;

    /**
     * The context is not kept or used.
     */
    public NoteRequestTask(Context context) {
    }

    public void setCallback(NoteCallback callback) {
        this.callback = callback;
    }

    public void start(String[] urls) {
        new AsyncTask<String, Object, TData>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            protected TData doInBackground(String... params) {
                TData result = new TData();
                for (String url : params) {
                    // Each reply overwrites the previous one. With an empty array the fresh empty
                    // TData is returned.
                    result = request(url);
                }
                return result;
            }

            @Override
            protected void onPostExecute(TData result) {
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urls);
    }

    private static TData request(String url) {
        TData data = DepDataLoader.fetch(url, TData.class);
        // A null from the loader becomes a new TData, so the callback never receives null.
        return data == null ? new TData() : data;
    }
}
