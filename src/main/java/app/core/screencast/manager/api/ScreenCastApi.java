/*
 * Declares the cast service's HTTP calls for Retrofit: each method only builds a Call, which the
 * caller must then execute or enqueue. Every POST is form-encoded, so the fixed @Field values and
 * the caller's map entries all go into one body. Paths resolve against the Retrofit base URL,
 * while postTo and requestUrl take their address from the @Url argument. Only queryStatus parses
 * its reply into a bean; the rest hand back the raw body as a String.
 */
package app.core.screencast.manager.api;

import com.elnoren.study.screencast.bean.ScreenCastStatusResponseResult;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The cast service. Callers send both String and Object maps, so the two map methods take each
 * as its own overload.
 */
public interface ScreenCastApi {

    /**
     * Asks for the cast status; a "status" field asks the service to set it first.
     */
    @FormUrlEncoded
    @POST("screen/status")
    Call<ScreenCastStatusResponseResult> queryStatus(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("screen/command/id")
    Call<String> commandWithId(@Field("cmd") String cmd, @Field("cmdId") String cmdId, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<String> postTo(@Url String url, @FieldMap Map<String, Object> params);

    /**
     * An argument whose static type is HashMap<String, String> binds to this overload at compile
     * time, and a Map<String, Object> binds to the one above.
     */
    @FormUrlEncoded
    @POST
    Call<String> postTo(@Url String url, @FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("screen/data")
    Call<String> sendData(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("screen/data")
    Call<String> sendData(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("screen/push")
    Call<String> pushUrl(@Field("url") String url, @Field("opt") int opt, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("screen/url")
    Call<String> urlAction(@Field("url") String url, @Field("opt") int opt, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("screen/course")
    Call<String> courseAction(@Field("url") String url, @Field("opt") int opt, @FieldMap Map<String, String> params);

    /**
     * The resId argument goes out under the field name uuid.
     */
    @FormUrlEncoded
    @POST("screen/topic")
    Call<String> topicAction(@Field("uuid") String resId, @Field("topicId") String topicId, @Field("opt") int opt, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("screen/panel")
    Call<String> panelMessage(@FieldMap Map<String, Object> params);

    @GET
    Call<String> requestUrl(@Url String url, @QueryMap Map<String, String> params);
}
