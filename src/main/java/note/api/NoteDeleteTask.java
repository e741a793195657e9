/*
 * Sends a form POST to apis/note/delete through the service from NoteCalls. The observer gets the
 * result as LiveData observed on the activity. permanent is sent as 1 or 0, and the user's puid
 * comes from NoteCalls.
 */
package note.api;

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
 * Deletes a note of the signed-in user: into the recycle bin, or for good when permanent.
 */
public class NoteDeleteTask {

    /**
     * A Retrofit interface. The base address comes from the service that NoteCalls builds.
     */
    interface Api {
        @FormUrlEncoded
        @POST("apis/note/delete")
        LiveData<ApiResource<TData<String>>> delete(@Field("cid") String cid, @Field("permanent") int permanent,
                                                    @Field("puid") String puid);
    }

    public static void delete(Activity activity, String cid, boolean permanent, Observer<ApiResource<TData<String>>> observer) {
        NoteCalls.observe(activity, NoteCalls.service(Api.class).delete(cid, permanent ? 1 : 0, NoteCalls.puid()), observer);
    }
}
