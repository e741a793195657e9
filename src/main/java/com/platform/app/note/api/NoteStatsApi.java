/*
 * Posts the stat ids of the recommended notes shown with a note, through a Retrofit service from
 * NoteCalls. The reply is a TData of String delivered to the observer.
 */
package com.platform.app.note.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.fanzhou.to.TData;

import app.base.common.net.ApiResource;
import app.url.note.request.NoteCalls;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Reports which recommended notes were shown with a note (their stat ids, comma separated).
 */
public class NoteStatsApi {

    interface Api {
        @FormUrlEncoded
        @POST("apis/recommend/stat/shown")
        LiveData<ApiResource<TData<String>>> reportRecommend(@Field("cid") String cid, @Field("statIds") String statIds,
                                                             @Field("puid") String puid);
    }

    public static void reportRecommend(String cid, String statIds, Observer<ApiResource<TData<String>>> observer) {
        // The owner passed to NoteCalls.observe is null, so this call is not tied to any activity.
        NoteCalls.observe(null, NoteCalls.service(Api.class).reportRecommend(cid, statIds, NoteCalls.puid()), observer);
    }
}
