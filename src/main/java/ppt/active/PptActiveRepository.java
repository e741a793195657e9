/*
 * Holds one lazily created repository that sends a create-PPT-active request with the given
 * parameters and returns the API response as LiveData.
 */
package ppt.active;

import android.arch.lifecycle.LiveData;

import com.elnoren.libhtmleditor.bean.CreatePptActiveResponse;

import app.base.common.net.ApiResource;
import common.network.ApiClient;
import base.core.editor.api.PptActiveApi;

import java.util.Map;

public class PptActiveRepository {

    public static volatile PptActiveRepository instance;

    public static PptActiveRepository getInstance() {
        // The volatile field lets this unlocked check see a fully built instance, and the second
        // check inside the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (PptActiveRepository.class) {
                if (instance == null) {
                    instance = new PptActiveRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResource<CreatePptActiveResponse>> requestPptActive(Map<String, String> params) {
        return ApiClient.getInstance().baseUrl("https://learning-api.example/").create(PptActiveApi.class).createPptActive(params);
    }
}
