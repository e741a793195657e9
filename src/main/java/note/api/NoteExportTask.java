/*
 * Sends a form POST to apis/note/export with the note id, the format, the toCloud value and the
 * signed-in user's puid. The observer gets the LiveData result, observed on the activity, which
 * carries the file that was created on the cloud disk.
 */
package note.api;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.fanzhou.to.TData;

import app.base.common.net.ApiResource;
import app.url.note.request.NoteCalls;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Exports a note as a file of the given format (such as "word") onto the user's cloud disk.
 */
public class NoteExportTask {

    interface Api {
        @FormUrlEncoded
        @POST("apis/note/export")
        LiveData<ApiResource<TData<CloudDiskFile1>>> export(@Field("cid") String cid, @Field("format") String format,
                                                            @Field("toCloud") String toCloud, @Field("puid") String puid);
    }

    /**
     * format and toCloud are sent as given, with no check here.
     */
    public static void export(Activity activity, String cid, String format, String toCloud,
                              Observer<ApiResource<TData<CloudDiskFile1>>> observer) {
        NoteCalls.observe(activity, NoteCalls.service(Api.class).export(cid, format, toCloud, NoteCalls.puid()), observer);
    }
}
