/*
 * Sends a form-encoded POST to the restore endpoint with the note's cid and NoteCalls.puid().
 * NoteCalls.observe then delivers the LiveData reply to the observer, bound to the activity.
 */
package app.core.mobile.note.history;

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
 * Brings a deleted note of the signed-in user back from the recycle bin.
 */
public class NoteRestorer {

    /**
     * The reply's TData holds a string; the fields are cid and puid.
     */
    interface Api {
        @FormUrlEncoded
        @POST("apis/note/restore")
        LiveData<ApiResource<TData<String>>> restore(@Field("cid") String cid, @Field("puid") String puid);
    }

    public static void restore(Activity activity, String cid, Observer<ApiResource<TData<String>>> observer) {
        NoteCalls.observe(activity, NoteCalls.service(Api.class).restore(cid, NoteCalls.puid()), observer);
    }
}
