/*
 * Process-wide singleton that caches user tokens per token type and fid, and fetches a missing one
 * with a blocking call to TokenApi at baseUrl. It registers with AccountManager under its own
 * lifecycle. On login it fetches a token at once, and on logout it empties the cache.
 * TokenInterceptor sets baseUrl before asking it for a token.
 */
package cloud.belrafen.auth;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import account.callback.AccountCallback;
import common.json.JsonParser;
import common.network.ApiClient;
import common.util.EmptyChecker;
import common.network.converter.ResponseConverter;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class TokenManager implements LifecycleOwner {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    public static volatile TokenManager instance;
    public LifecycleRegistry lifecycleRegistry;
    /**
     * Static and shared by every caller, on any thread; cleared only on logout.
     */
    public static Map<String, String> tokenCache = Collections.synchronizedMap(new HashMap<String, String>());
    public String baseUrl = "https://disk.service.example/";
    public String fid = "";

    // 与fid一起组成缓存的key
    public int tokenType = 0;

    public TokenManager() {
        lifecycleRegistry = new LifecycleRegistry(this);
        // The account callback registered below is tied to this registry's state.
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
        AccountManager.getInstance().addAccountCallback(this::getLifecycle, new AccountCallback() {
            @Override
            public void onLoginStarted() {

            }

            @Override
            public void onLoginFailed() {

            }

            @Override
            public void onLoginSuccess() {
                // Takes the new account's fid, then fetches its token at once so later requests
                // find it cached.
                fid = AccountManager.getInstance().getAccount().getFid();
                getToken();
            }

            @Override
            public void onLogout() {
                tokenCache.clear();
            }
        });
    }

    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    public String getFid() {
        return fid;
    }

    public int getTokenType() {
        return tokenType;
    }

    public String getToken() {
        // 从缓存中获取token，如果没有则重新获取
        if (EmptyChecker.isEmpty(fid)) {
            fid = AccountManager.getInstance().getAccount().getFid();
        }
        String token = "";
        if (EmptyChecker.isNotEmpty(fid)) {
            token = tokenCache.get(tokenType + "_" + fid);
        }
        // A missing cache entry (null) or an empty one triggers a network fetch.
        if (TextUtils.isEmpty(token)) {
            try {
                UserToken userToken = ApiClient.getInstance().converter(new ResponseConverter<UserToken>() {
                    @Override
                    public UserToken convert(ResponseBody body) throws IOException {
                        try {
                            Gson gson = JsonParser.getGson();
                            String json = body.string();
                            // gson is declared as Gson, so for any non-null instance the test is
                            // true and parsing goes through NBSGsonInstrumentation.fromJson; any
                            // exception yields null.
                            return !(gson instanceof Gson) ? gson.fromJson(json, UserToken.class)
                                    : NBSGsonInstrumentation.fromJson(gson, json, UserToken.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).baseUrl(getBaseUrl()).create(TokenApi.class).getToken().execute().body();
                // Nothing is cached without a fid or a parsed token, so the next call fetches
                // again.
                if (EmptyChecker.isNotEmpty(fid) && userToken != null) {
                    tokenCache.put(tokenType + "_" + fid, userToken.get_token());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        // Reads the cache again instead of using userToken. An empty fid gives "", and a failed
        // fetch gives null, which TokenInterceptor turns into an IOException.
        return EmptyChecker.isNotEmpty(fid) ? tokenCache.get(tokenType + "_" + fid) : "";
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Cache lookup only, never a fetch; same key rule as getToken.
     */
    public String getCachedToken(String fid, int tokenType) {
        return EmptyChecker.isNotEmpty(fid) ? tokenCache.get(tokenType + "_" + fid) : "";
    }

}
