package app.summary;

import android.arch.lifecycle.LiveData;

import com.fanzhou.to.TData;

import app.base.common.net.ApiResource;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Hands a note in to a summary (a collection of notes asked for by a notice).
 */
public interface SummaryService {

    @FormUrlEncoded
    @POST("apis/summary/submit")
    LiveData<ApiResource<TData<String>>> submit(@Field("puid") String puid, @Field("summaryUuid") String summaryUuid,
                                                @Field("cid") String cid);
}
