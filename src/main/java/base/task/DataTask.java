package base.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.fanzhou.to.TData;

import com.fanzhou.loader.DepDataLoader;

import app.base.task.NoteCallback;

/**
 * Fetches a URL in the background and hands its reply, read as a TData of the given class, to
 * the callback; null when the request fails.
 */
public class DataTask<T> extends AsyncTask<String, Object, TData<T>> {

    private final String url;
    private final Class<T> dataClass;
    private final NoteCallback callback;

    public DataTask(Context context, String url, Class<T> dataClass, NoteCallback callback) {
        this.url = url;
        this.dataClass = dataClass;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected TData<T> doInBackground(String... params) {
        return DepDataLoader.fetch(url, TypeToken.getParameterized(TData.class, dataClass).getType());
    }

    @Override
    protected void onPostExecute(TData<T> result) {
        callback.onPostExecute(result);
    }
}
