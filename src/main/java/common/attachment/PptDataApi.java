/*
 * Asks the server for the PPT activity data found in a note's content, through a Retrofit service
 * from NoteCalls. The JSON reply text reaches the observer as a TData of String.
 */
package common.attachment;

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
 * The data of the PPT activities a note's content holds, as JSON text {"pptActiveData": [...]}.
 */
public class PptDataApi {

    interface Api {
        @FormUrlEncoded
        @POST("apis/ppt/activeData")
        LiveData<ApiResource<TData<String>>> load(@Field("content") String content, @Field("puid") String puid);
    }

    public static void load(Activity activity, String content, Observer<ApiResource<TData<String>>> observer) {
        // The whole content is sent as a form field, with the puid from NoteCalls.
        NoteCalls.observe(activity, NoteCalls.service(Api.class).load(content, NoteCalls.puid()), observer);
    }
}
