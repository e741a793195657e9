/*
 * Holds one form POST that creates a PPT activity; each map entry is sent as a URL-encoded field.
 */
package base.core.editor.api;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;

import java.util.Map;

import app.base.common.net.ApiResource;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The classroom-activity service: creates a PPT activity from its parameters.
 */
public interface PptActiveApi {

    /**
     * Retrofit rejects the request if the map holds a null key or value.
     */
    @FormUrlEncoded
    @POST("api/ppt/active/create")
    LiveData<ApiResource<CreatePptActiveResponse>> createPptActive(@FieldMap Map<String, String> params);
}
