/*
 * Uploads one locally stored note to the note server with OkHttp and reports the reply on the main
 * thread. syncNote reads the note from LocalNoteStore, posts it as a form holding the account's
 * puid, the cid and the note's JSON, and enqueues the call, so the network work runs on OkHttp's
 * threads. The failure path and the response path both end in deliver, which hops to the main
 * looper through a Handler before calling onPostExecute. The singleton keeps only the application
 * context.
 */
package app.main.client.note.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;

import java.io.IOException;

import app.base.task.NoteCallback;
import app.misavio.GroupUrls;
import app.util.json.GsonHolder;
import common.network.ApiClient;
import note.store.LocalNoteStore;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the notes written on this device to the note server.
 */
public class NoteManager {
    private static NoteManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NoteManager(Context context) {
        this.context = context;
    }

    public static synchronized NoteManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Posts the stored local note; the callback, when given, hears the server's reply (null on
     * failure) on the main thread.
     */
    public void syncNote(String cid, final NoteCallback callback) {
        Note note = LocalNoteStore.getInstance(context).getNote(cid);
        // A cid with no local note stops here without telling the callback, so neither
        // onPreExecute nor onPostExecute is called.
        if (note == null) {
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        FormBody body = new FormBody.Builder()
                .add("puid", String.valueOf(AccountManager.getInstance().getAccount().getPuid()))
                .add("cid", cid)
                .add("note", GsonHolder.toJson(note))
                .build();
        Request request = new Request.Builder().url(GroupUrls.getNoteUrl() + "apis/note/syncNote").post(body).build();
        ApiClient.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String reply = null;
                try {
                    // A non-2xx status gives a null result, the same as a network failure; a
                    // successful body is read in full as text.
                    reply = response.isSuccessful() ? response.body().string() : null;
                } catch (IOException e) {
                    // the reply broke off: no result
                } finally {
                    // Closing in finally frees the connection whether the read succeeded, threw,
                    // or was skipped for an unsuccessful status.
                    response.close();
                }
                deliver(callback, reply);
            }
        });
    }

    private void deliver(final NoteCallback callback, final String result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPostExecute(result);
            }
        });
    }
}
