/*
 * Sends an opened-recommendation report through NoteCalls: the Retrofit service built for Api
 * returns LiveData, and observe attaches the caller's observer to it. report adds the signed-in
 * puid itself, so callers pass only the note cid and the stat id.
 */
package app.main.mobile.note.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.fanzhou.to.TData;

import app.base.common.net.ApiResource;
import app.url.note.request.NoteCalls;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Reports that a recommended note was opened from a note.
 */
public class RecommendStatApi {

    interface Api {
        @FormUrlEncoded
        @POST("apis/recommend/stat/opened")
        LiveData<ApiResource<TData<String>>> report(@Field("cid") String cid, @Field("statId") String statId,
                                                    @Field("puid") String puid);
    }

    public static void report(String cid, String statId, Observer<ApiResource<TData<String>>> observer) {
        NoteCalls.observe(null, NoteCalls.service(Api.class).report(cid, statId, NoteCalls.puid()), observer);
    }
}
