/*
 * Retrofit description of the user, group and unit endpoints, each returning LiveData of an
 * ApiResource. GETs put their arguments in the query string, FormUrlEncoded POSTs send them as
 * form fields, and the two upload calls send a multipart body the caller has built. The paths are
 * relative, so the base URL used to create the service decides the host. UserRepository creates it
 * against three different hosts.
 */
package core.app.mobile.user.data;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.study.contacts.PersonGroup;
import com.fanzhou.loader.ListData;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.to.TMsg;

import java.util.List;

import app.base.common.net.ApiResource;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The user service: profiles, config, follows, uploads, groups and units.
 */
public interface UserApi {

    /**
     * Retrofit leaves out any query parameter whose argument is null, so callers may pass null for
     * uid or objectPuid.
     */
    @GET("apis/user/profile")
    LiveData<ApiResource<TMsg<UserProfile>>> getUserProfile(@Query("puid") String puid, @Query("uid") String userId,
                                                            @Query("objectPuid") String objectPuid);

    @GET("apis/user/info")
    LiveData<ApiResource<TMsg<String>>> getUserInfo(@Query("puid") String puid, @Query("uid") String userId,
                                                    @Query("objectPuid") String objectPuid);

    @GET("apis/user/config")
    LiveData<ApiResource<ResponseResult>> getUserConfig(@Query("puid") String puid, @Query("uid") String userId,
                                                        @Query("selfUsePuid") String selfUsePuid);

    /**
     * The caller builds the whole multipart body, parts included, and Retrofit sends it as given.
     */
    @POST("apis/upload/file")
    LiveData<ApiResource<ResponseResult>> postFile(@Body MultipartBody body);

    /**
     * The Java names differ from the wire names: searchTargetId is sent as targetId and myId as
     * myId.
     */
    @GET("apis/user/attention")
    LiveData<ApiResource<ResponseResult<AttentionState>>> getAttentionState(@Query("targetId") String searchTargetId,
                                                                            @Query("myId") String myId);

    @GET("apis/unit/info")
    LiveData<ApiResource<ResponseResult<String>>> getUnitInfo(@Query("crtId") String crtId, @Query("unitId") String unitId);

    @POST("apis/contacts/persongroups")
    LiveData<ApiResource<ResponseResult<ListData<PersonGroup>>>> postPersonGroups(@Body MultipartBody body);

    /**
     * The wire names are sent exactly as written, including "isnfofull", and pageIndex goes out as
     * "page".
     */
    @GET("apis/circle/list")
    LiveData<ApiResource<ResponseResult<ListData<Group>>>> getGroupList(@Query("puid") String puid, @Query("isnfofull") String isnfofull,
                                                                        @Query("type") int type, @Query("page") int pageIndex,
                                                                        @Query("pageSize") int pageSize);

    /**
     * A null Field argument is left out of the form. This lets UserRepository send only one of
     * circleId and bbsid.
     */
    @FormUrlEncoded
    @POST("apis/circle/quit")
    LiveData<ApiResource<SimpleData>> quitGroup(@Field("puid") String puid, @Field("circleId") String id,
                                                @Field("bbsid") String bbsid, @Field("quit") String quit);

    @FormUrlEncoded
    @POST("apis/circle/dismiss")
    LiveData<ApiResource<SimpleData>> dismissGroup(@Field("puid") String puid, @Field("circleId") String id);

    @FormUrlEncoded
    @POST("apis/circle/remove")
    LiveData<ApiResource<SimpleData>> removeGroup(@Field("puid") String puid, @Field("circleId") String id,
                                                  @Field("bbsid") String bbsid);

    @GET("apis/unit/config")
    LiveData<ApiResource<ResponseResult<UserUnit>>> getUserUnit(@Query("crtId") String crtId, @Query("puid") String puid);

    /**
     * The classes come back as a plain List inside ResponseResult, not as a ListData page.
     */
    @GET("apis/unit/classes")
    LiveData<ApiResource<ResponseResult<List<UserUnitClass>>>> getUnitClassList(@Query("unitId") String unitId);
}
