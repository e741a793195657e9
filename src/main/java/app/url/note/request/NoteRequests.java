/*
 * Declares two GETs on the note host and wraps each in a static method that creates the service
 * through NoteCalls, adds the signed-in user's puid and registers the observer. The observer
 * follows the context's lifecycle when the context is a LifecycleOwner; otherwise it stays
 * registered forever.
 */
package app.url.note.request;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse4Note;
import com.fanzhou.to.TDataList;

import app.base.common.net.ApiResource;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A note's replies, a page at a time, and the notes recommended with it.
 */
public class NoteRequests {

    interface Api {
        /**
         * Each value goes into the query string, and Retrofit leaves out any parameter whose value
         * is null.
         */
        @GET("apis/reply/list")
        LiveData<ApiResource<TDataList<TopicReply>>> loadReplies(@Query("cid") String noteId, @Query("lastValue") String lastValue,
                @Query("pageSize") int pageSize, @Query("order") int order, @Query("imgWidth") int imgWidth,
                @Query("mode") int mode, @Query("puid") String puid);

        @GET("apis/recommend/list")
        LiveData<ApiResource<RecommendResponse4Note>> loadRecommend(@Query("id") String id, @Query("type") String type,
                @Query("source") String source, @Query("puid") String puid);
    }

    /**
     * The page after lastValue (empty for the first), pinned replies first, then by order: 2 is
     * oldest first, any other newest first.
     */
    public static void loadReplies(Context context, String noteId, String lastValue, int pageSize, int order, int imgWidth,
                                   int mode, Observer<ApiResource<TDataList<TopicReply>>> observer) {
        // The service is created and the puid read on every call, so each request carries whoever
        // is signed in at that moment.
        NoteCalls.observe(context, NoteCalls.service(Api.class)
                .loadReplies(noteId, lastValue, pageSize, order, imgWidth, mode, NoteCalls.puid()), observer);
    }

    public static void loadRecommend(Context context, String id, String type, String source,
                                     Observer<ApiResource<RecommendResponse4Note>> observer) {
        // id, type and source are passed through unchanged.
        NoteCalls.observe(context, NoteCalls.service(Api.class).loadRecommend(id, type, source, NoteCalls.puid()), observer);
    }
}
