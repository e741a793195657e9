/*
 * Retrofit declarations for the cloud disk: one plain Call to a url given whole, while the rest
 * return LiveData of ApiResource, which needs a LiveData call adapter on the Retrofit that creates
 * the service. The GETs put their arguments in the query string, and the two POSTs send them as
 * URL-encoded form fields.
 */
package cloud.belrafen.auth;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.bean.CloudFolderShareResponse;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.bean.CloudZipResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.fanzhou.loader.Result;

import app.base.common.net.ApiResource;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;
import com.elnoren.mobile.clouddisk.bean.CloudMediaResponse;

/**
 * The cloud disk's service, and the passport's mirror cookie check.
 */
public interface CloudApi {

    @GET
    Call<Result> verifyImage(@Url String url);

    /**
     * filePartNum is sent as a string, and any null argument is left out of the query.
     */
    @GET("api/object/info")
    LiveData<ApiResource<CloudObject>> getCloudObject(@Query("objectid") String objectId, @Query("puid") String puid,
                                                      @Query("filePartNum") String filePartNum);

    /**
     * resids and diskids are single strings, so the caller joins several ids itself; addToDisk is
     * sent as true or false.
     */
    @FormUrlEncoded
    @POST("api/zip")
    LiveData<ApiResource<CloudZipResponse>> getCloudZip(@Field("name") String name, @Field("resids") String resIds,
                                                        @Field("restype") String resType, @Field("diskids") String diskIds,
                                                        @Field("addtodisk") boolean addToDisk);

    @FormUrlEncoded
    @POST("api/share/folder")
    LiveData<ApiResource<CloudFolderShareResponse>> shareFolder(@Field("fldid") String folderId, @Field("puid") String puid,
                                                                @Field("ownerpuid") String ownerPuid, @Field("resids") String resIds,
                                                                @Field("source") String source, @Field("vt") String validity,
                                                                @Field("type") String type);

    @GET("api/crc")
    LiveData<ApiResource<FileCrcResponse>> getFileCrc(@Query("puid") String puid, @Query("resid") String resId);

    @GET("api/list")
    LiveData<ApiResource<CloudListResponse>> getList(@Query("fldid") String folderId, @Query("puid") String puid);

    /**
     * Uses the same path and query parameters as getList; which host answers depends on the base
     * URL of the Retrofit that creates the service.
     */
    @GET("api/list")
    LiveData<ApiResource<CloudListResponse>> getMirrorList(@Query("fldid") String folderId, @Query("puid") String puid);

    @GET("api/media/play")
    LiveData<ApiResource<CloudMediaResponse>> queryMedia(@Query("puid") String puid, @Query("resid") String resId,
                                                         @Query("objectid") String objectId);
}
