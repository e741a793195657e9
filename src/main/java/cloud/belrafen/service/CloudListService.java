/*
 * Singleton that fetches cloud disk listings through CloudApi. Each request carries a fresh
 * TokenInterceptor and the current user's puid, and results come back as LiveData of ApiResource.
 */
package cloud.belrafen.service;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.mirror.MirrorConfig;
import com.elnoren.study.account.AccountManager;

import cloud.belrafen.auth.CloudApi;
import cloud.belrafen.auth.TokenInterceptor;
import cloud.evvelor.ApiConfig;
import common.network.ApiClient;
import app.base.common.net.ApiResource;

import okhttp3.Interceptor;

public class CloudListService {
    public static volatile CloudListService instance;

    public static CloudListService getInstance() {
        if (instance == null) {
            synchronized (CloudListService.class) {
                if (instance == null) {
                    instance = new CloudListService();
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResource<CloudListResponse>> getMirrorList(String id, MirrorConfig mirrorConfig) {
        // The base URL comes from ApiConfig.getUrl with the mirror config's fid, mirror flag and
        // config, so the target depends on the mirror settings passed in.
        return ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .baseUrl(ApiConfig.getUrl(mirrorConfig.getFid(), mirrorConfig.getIsMirror(), mirrorConfig.getMirrorConfig()))
                .create(CloudApi.class)
                .getMirrorList(id, AccountManager.getInstance().getAccount().getPuid());
    }

    public LiveData<ApiResource<CloudListResponse>> getList(String id) {
        // A plain listing always goes to ApiConfig.panUrl.
        return ApiClient.getInstance().addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .baseUrl(ApiConfig.panUrl)
                .create(CloudApi.class)
                .getList(id, AccountManager.getInstance().getAccount().getPuid());
    }
}
