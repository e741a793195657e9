/*
 * OkHttp interceptor that appends a _token query parameter to every request, with the token taken
 * from TokenManager. Unless enabled is 0 or the disk URL is the fixed default, it first checks the
 * age of a stored cookie timestamp. Past thirty minutes it re-verifies through a blocking passport
 * call parsed by parseVerifyResponse, and only a successful check refreshes the timestamp and
 * yields a token. The static CloudSyncState.synced flag and the "course"/"last_update_cookie"
 * preference hold that refresh state across instances.
 */
package cloud.belrafen.auth;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UnitConfigInfo;
import com.fanzhou.loader.Result;

import cloud.evvelor.ApiConfig;
import app.misavio.CloudSyncState;
import app.base.runtime.AppRuntime;
import common.network.ApiClient;
import common.network.converter.ResponseConverter;
import common.util.EmptyChecker;
import app.core.base.util.SharedPrefs;
import cloud.passport.UrlBuilder;
import base.text.StringUtils2;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInterceptor implements Interceptor {

    // 为0时跳过镜像cookie的验证，直接获取token
    public int enabled = 1;
    /**
     * Unit fid used to build the verification URL. When empty it is filled from the account, and
     * it is kept across calls, so a later refresh reuses it or overwrites it.
     */
    public String fid;


    public TokenInterceptor(int enabled) {
        this.enabled = enabled;
    }

    public TokenInterceptor(int enabled, String fid) {
        this.enabled = enabled;
        this.fid = fid;
    }

    /**
     * Leaves enabled at 1, so the cookie age check runs.
     */
    public TokenInterceptor() {
    }

    private String getToken() {
        // In this short path there is no cookie check, and the token comes from TokenManager with
        // whatever base URL it already holds.
        if (enabled == 0 || Objects.equals(ApiConfig.panUrl, "https://disk.service.example/")) {
            return TokenManager.getInstance().getToken();
        }
        // A missing timestamp reads as 0, so the first call with no stored value always counts as
        // stale.
        long cookieCacheTime = SharedPrefs.getLong(AppRuntime.getInstance().getContext(), "course", "last_update_cookie", 0);
        // 1000 * 60 * 30 = 1,800,000 ms, thirty minutes; e.g. a timestamp 31 minutes old takes the
        // refresh branch.
        if (System.currentTimeMillis() - cookieCacheTime > 1000 * 60 * 30) {
            CloudSyncState.synced = false;
            if (EmptyChecker.isEmpty(fid)) {
                fid = AccountManager.getInstance().getAccount().getFid();
            }
            // 首先从单位配置信息里面拿到fid
            List<UnitConfigInfo> unitConfigs = AccountManager.getInstance().getAccount().getUnitConfigInfos();
            if (unitConfigs != null && !unitConfigs.isEmpty()) {
                // Each config with a non-null mirror overwrites fid, so the last such config in
                // the list wins; with none, the account fid stays.
                for (UnitConfigInfo config : unitConfigs) {
                    if (config.getMirror() == null) {
                        continue;
                    }
                    fid = config.getFid() + "";
                }
            }
            String url = UrlBuilder.buildUrl(fid);
            // 更新cookie
            // 同步拉取
            try {
                // Blocks the calling thread until passport answers, and the body becomes a Result
                // through parseVerifyResponse.
                Result res = ApiClient.getInstance().converter(new ResponseConverter<Result>() {
                    @Override
                    public Result convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        return parseVerifyResponse(json);
                    }
                }).environment(ApiClient.Environment.PASSPORT, "https://passport.service.example/").create(CloudApi.class).verifyImage(url).execute().body();
                // Only a verified cookie refreshes the timestamp and yields a token; a failed
                // check or an IOException falls through to null.
                if (res != null && res.getStatus() == 1) {
                    if (!CloudSyncState.synced) {
                        CloudSyncState.synced = true;
                        SharedPrefs.putLong(AppRuntime.getInstance().getContext(), "course", "last_update_cookie", System.currentTimeMillis());
                    }
                    TokenManager.getInstance().setBaseUrl(ApiConfig.getBaseUrl());
                    return TokenManager.getInstance().getToken();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        TokenManager.getInstance().setBaseUrl(ApiConfig.getBaseUrl());
        return TokenManager.getInstance().getToken();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = getToken();
        // Only null aborts the call with an IOException; an empty string from TokenManager is
        // still appended.
        if (token == null) {
            throw new IOException("获取token失败");
        }
        Request request = chain.request();
        HttpUrl url = request.url();
        HttpUrl.Builder builder = url.newBuilder();
        // addQueryParameter appends rather than replaces, so an existing _token parameter would
        // stay beside the new one.
        builder.addQueryParameter("_token", token);
        HttpUrl tokenUrl = builder.build();
        Request tokenRequest = request.newBuilder().url(tokenUrl).build();
        return chain.proceed(tokenRequest);
    }

    public Result parseVerifyResponse(String response) {
        Result result = new Result();
        result.setStatus(0);
        result.setMessage("验证镜像cookie失败");
        // An empty body keeps the preset failure: status 0 and the failure message.
        if (StringUtils2.isEmpty(response)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A server status "0" maps to Result status 1 and the success message. Any other value,
            // or unparseable JSON, keeps status 0 and the failure message.
            result.setStatus("0".equals(jsonObject.optString("status")) ? 1 : 0);
            if (result.getStatus() == 1) {
                result.setMessage("验证镜像cookie成功");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
