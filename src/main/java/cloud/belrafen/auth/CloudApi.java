package cloud.belrafen.auth;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;
import com.fanzhou.loader.Result;

import app.base.common.net.ApiResource;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The cloud disk's service, and the passport's mirror cookie check.
 */
public interface CloudApi {

    @GET
    Call<Result> verifyImage(@Url String url);

    @GET("api/media/play")
    LiveData<ApiResource<CloudMediaResponse>> queryMedia(@Query("puid") String puid, @Query("resid") String resId,
                                                         @Query("objectid") String objectId);
}
