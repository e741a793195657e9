package com.study.app.note.api;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.fanzhou.to.TData;

import java.util.List;

import app.base.common.net.ApiResource;
import app.url.note.request.NoteCalls;
import app.util.json.GsonHolder;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * A note's replies on the server: pins one to the top of the replies (isTop 1) or unpins it (0),
 * posts one and edits one.
 */
public class TopicApi {

    interface Api {
        @FormUrlEncoded
        @POST("apis/reply/top")
        LiveData<ApiResource<TData<String>>> setReplyTop(@Field("uuid") String uuid, @Field("top") int top,
                                                         @Field("puid") String puid);

        @FormUrlEncoded
        @POST("apis/reply/add")
        LiveData<ApiResource<TData<TopicReply>>> addReply(@Field("cid") String cid, @Field("parentUuid") String parentUuid,
                                                          @Field("content") String content, @Field("img_data") String imgData,
                                                          @Field("puid") String puid);

        @FormUrlEncoded
        @POST("apis/reply/edit")
        LiveData<ApiResource<TData<TopicReply>>> editReply(@Field("uuid") String uuid, @Field("content") String content,
                                                           @Field("img_data") String imgData, @Field("puid") String puid);
    }

    public static void setReplyTop(Activity activity, int isTop, String uuid, Observer<ApiResource<TData<String>>> observer) {
        NoteCalls.observe(activity, NoteCalls.service(Api.class).setReplyTop(uuid, isTop, NoteCalls.puid()), observer);
    }

    /**
     * Posts a reply to the note, or to the reply parentUuid names (null for the note); the answer
     * holds the reply as the server stored it. The images (uploaded, their code the objectId) go
     * as one JSON field; null sends none.
     */
    public static void addReply(Object owner, String cid, String parentUuid, String content, List<TopicImage> images,
                                Observer<ApiResource<TData<TopicReply>>> observer) {
        NoteCalls.observe(owner, NoteCalls.service(Api.class).addReply(cid, parentUuid, content, imagesJson(images),
                NoteCalls.puid()), observer);
    }

    public static void editReply(Object owner, String uuid, String content, List<TopicImage> images,
                                 Observer<ApiResource<TData<TopicReply>>> observer) {
        NoteCalls.observe(owner, NoteCalls.service(Api.class).editReply(uuid, content, imagesJson(images), NoteCalls.puid()),
                observer);
    }

    private static String imagesJson(List<TopicImage> images) {
        return images == null ? null : GsonHolder.toJson(images);
    }
}
