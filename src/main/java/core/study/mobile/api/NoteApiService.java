package core.study.mobile.api;

import android.arch.lifecycle.LiveData;

import com.fanzhou.to.TData;

import app.base.common.net.ApiResource;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The notes service's summary calls.
 */
public interface NoteApiService {

    /**
     * Takes a note back out of the summary it was handed in to.
     */
    @FormUrlEncoded
    @POST("apis/summary/withdraw")
    LiveData<ApiResource<TData<String>>> withdrawNote(@Field("puid") String puid, @Field("summaryUuid") String summaryUuid,
                                                      @Field("cid") String cid);
}
