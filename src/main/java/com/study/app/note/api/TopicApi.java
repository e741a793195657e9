package com.study.app.note.api;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.fanzhou.to.TData;

import app.base.common.net.ApiResource;
import app.url.note.request.NoteCalls;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Pins a reply to the top of its note's replies (isTop 1) or unpins it (0).
 */
public class TopicApi {

    interface Api {
        @FormUrlEncoded
        @POST("apis/reply/top")
        LiveData<ApiResource<TData<String>>> setReplyTop(@Field("uuid") String uuid, @Field("top") int top,
                                                         @Field("puid") String puid);
    }

    public static void setReplyTop(Activity activity, int isTop, String uuid, Observer<ApiResource<TData<String>>> observer) {
        NoteCalls.observe(activity, NoteCalls.service(Api.class).setReplyTop(uuid, isTop, NoteCalls.puid()), observer);
    }
}
