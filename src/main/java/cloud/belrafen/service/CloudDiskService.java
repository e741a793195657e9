/*
 * Singleton over CloudApi for cloud disk objects, zip packing, folder sharing and file CRC. Every
 * method builds its request through ApiClient with a fresh TokenInterceptor, so each call first
 * passes the cookie age check and then gets a _token parameter. Each method returns the call's
 * LiveData of ApiResource. The user's puid is read from AccountManager at call time, not stored.
 */
package cloud.belrafen.service;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.clouddisk.CloudObject;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudFolderShareResponse;
import com.elnoren.mobile.clouddisk.bean.CloudZipResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.study.account.AccountManager;

import cloud.belrafen.auth.CloudApi;
import cloud.belrafen.auth.TokenInterceptor;
import cloud.evvelor.ApiConfig;
import common.network.ApiClient;
import app.base.common.net.ApiResource;
import common.json.JsonParser;
import common.network.converter.ResponseConverter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

public class CloudDiskService {

    public static volatile CloudDiskService instance;

    /**
     * One parser shared by all getCloudObject calls; CloudObjectParser has no fields.
     */
    public CloudObjectParser parser = new CloudObjectParser();

    public static CloudDiskService getInstance() {
        if (instance == null) {
            synchronized (CloudDiskService.class) {
                if (instance == null) {
                    instance = new CloudDiskService();
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResource<CloudObject>> getCloudObject(String objectId, String filePartNum, int isMirror) {
        // The base URL is ApiConfig.panUrl when isMirror is 1 and ApiConfig.getUrl("", 0) for any
        // other value; the body becomes null when CloudObjectParser finds no first data element.
        return ApiClient.getInstance()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudObject>() {
                    @Override
                    public CloudObject convert(ResponseBody data) throws IOException {
                        return parser.parseCloudObject(data.string());
                    }
                }).baseUrl(isMirror == 1 ? ApiConfig.panUrl : ApiConfig.getUrl("", 0))
                .create(CloudApi.class)
                .getCloudObject(objectId, AccountManager.getInstance().getAccount().getPuid(), filePartNum);
    }


    public LiveData<ApiResource<CloudZipResponse>> getCloudZip(String name, String resIds, String resType, String diskIds, boolean addToDisk) {
        // The body goes through JsonParser.fromJson into CloudZipResponse, and addToDisk is passed
        // straight through.
        return ApiClient.getInstance()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudZipResponse>() {
                    @Override
                    public CloudZipResponse convert(ResponseBody data) throws IOException {
                        return JsonParser.fromJson(data.string(), CloudZipResponse.class);
                    }
                }).baseUrl(ApiConfig.panUrl)
                .create(CloudApi.class)
                .getCloudZip(name, resIds, resType, diskIds, addToDisk);
    }

    public LiveData<ApiResource<CloudFolderShareResponse>> shareFolder(CloudDiskFile1 folder) {
        // The folder's resid fills two arguments, beside the current user's puid and the folder's
        // own puid, and three fixed strings set the share kind, validity and scope.
        return ApiClient.getInstance()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .converter(new ResponseConverter<CloudFolderShareResponse>() {
                    @Override
                    public CloudFolderShareResponse convert(ResponseBody data) throws IOException {
                        return JsonParser.fromJson(data.string(), CloudFolderShareResponse.class);
                    }
                }).baseUrl(ApiConfig.panUrl)
                .create(CloudApi.class)
                .shareFolder(folder.getResid(), AccountManager.getInstance().getAccount().getPuid(), folder.getPuid(), folder.getResid(), "SHARE_APP", "VT_FOREVER", "USER_PAN");
    }

    public LiveData<ApiResource<FileCrcResponse>> getFileCrc(String id) {
        // Unlike the other methods here, it sets no converter of its own.
        return ApiClient.getInstance()
                .addInterceptors(new Interceptor[]{new TokenInterceptor()})
                .baseUrl(ApiConfig.panUrl)
                .create(CloudApi.class)
                .getFileCrc(AccountManager.getInstance().getAccount().getPuid(), id);
    }
}
