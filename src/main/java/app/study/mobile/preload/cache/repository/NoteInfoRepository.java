package app.study.mobile.preload.cache.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import app.base.runtime.AppRuntime;
import app.url.ApiUrls;
import app.util.json.GsonHolder;
import common.network.ApiClient;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a note's details from the note-detail service as soon as the page asks, ahead of the
 * page's own loader; a failed fetch gives a TData with result 0, and the page then loads it
 * itself.
 */
public class NoteInfoRepository {
    private static final NoteInfoRepository INSTANCE = new NoteInfoRepository();

    public static NoteInfoRepository getInstance() {
        return INSTANCE;
    }

    public LiveData<TData<NoteInfo>> getNoteInfo(final String noteId) {
        final MutableLiveData<TData<NoteInfo>> live = new MutableLiveData<>();
        String url = ApiUrls.getNoteDetailUrl(AppRuntime.getInstance().getContext(), noteId);
        ApiClient.getHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                live.postValue(new TData<NoteInfo>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                TData<NoteInfo> data = null;
                try {
                    data = GsonHolder.get().fromJson(response.body().string(),
                            new TypeToken<TData<NoteInfo>>() {}.getType());
                } catch (RuntimeException e) {
                    // not a note: counted as a miss below
                } finally {
                    response.close();
                }
                if (data != null && data.getResult() == 1 && data.getData() != null) {
                    live.postValue(data);
                } else {
                    live.postValue(new TData<NoteInfo>());
                }
            }
        });
        return live;
    }
}
