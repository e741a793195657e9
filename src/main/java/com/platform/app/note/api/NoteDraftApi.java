/*
 * Reads and clears the server-side draft of a note through a Retrofit service built by NoteCalls.
 * Each public method creates the service, starts the call and hands the resulting LiveData to
 * NoteCalls.observe with the activity and the caller's observer. loadDraft takes the puid from
 * NoteCalls, while clearDraft sends the puid its caller passes.
 */
package com.platform.app.note.api;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.note.NoteInfo;
import com.fanzhou.to.TData;

import java.util.HashMap;

import app.base.common.net.ApiResource;
import app.url.note.request.NoteCalls;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The draft kept on the server for a shared note that is being edited.
 */
public class NoteDraftApi {

    /**
     * Each method's LiveData return type is what ApiClient's LiveData call adapter produces. The
     * body type is the TData inside ApiResource.
     */
    interface Api {
        @GET("apis/note/draft/get")
        LiveData<ApiResource<TData<NoteInfo>>> loadDraft(@Query("cid") String cid, @Query("width") int width,
                                                         @Query("category") int category, @Query("puid") String puid);

        @FormUrlEncoded
        @POST("apis/note/draft/clear")
        LiveData<ApiResource<TData<HashMap<String, Integer>>>> clearDraft(@Field("cid") String cid, @Field("draftCid") String draftCid,
                                                                          @Field("puid") String puid);
    }

    /**
     * The public parameters are ordered (width, cid), but the service takes (cid, width). The call
     * below maps them by name, so reordering either signature needs care because both are adjacent
     * String and int values.
     */
    public static void loadDraft(Activity activity, int width, String cid, int category,
                                 Observer<ApiResource<TData<NoteInfo>>> observer) {
        NoteCalls.observe(activity, NoteCalls.service(Api.class).loadDraft(cid, width, category, NoteCalls.puid()), observer);
    }

    /**
     * Without a draft cid, the note's draft is cleared.
     */
    public static void clearDraft(Activity activity, String cid, String draftCid, String puid,
                                  Observer<ApiResource<TData<HashMap<String, Integer>>>> observer) {
        // The caller's puid is sent as given, not the one from NoteCalls.puid() that the other
        // methods use. The reply's data is a map from String to Integer.
        NoteCalls.observe(activity, NoteCalls.service(Api.class).clearDraft(cid, draftCid, puid), observer);
    }
}
