/*
 * Tracks whether the current account is casting to a classroom screen and sends that screen its
 * remote commands over HTTP. A shared instance holds three pieces of state: the cast status, a set
 * of status listeners, and extraParams, a map of extra fields merged into nearly every request.
 * queryCastStatus is the path that changes the status from the server's answer. It then notifies
 * listeners and, once casting, starts the cast session. The send, push and direction methods each
 * return without a request unless the status is STATUS_CASTING, and several of them empty
 * extraParams after the server answers, so fields set with setExtraParams often serve a single
 * command.
 */
package com.elnoren.study.screencast;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.library.network.Status;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.bean.ScreenCastStatusResponseResult;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.webkit.WebLink;

import app.core.base.handler.CastUrlHandler;
import common.json.JsonParser;
import app.study.base.log.LogUtil;
import common.network.ApiClient;
import app.base.common.net.ApiResource;
import common.network.converter.ResponseConverter;
import common.util.EmptyChecker;
import app.core.base.util.SharedPrefs;
import app.core.screencast.manager.ScreenCastStatusCallback;
import app.core.screencast.manager.ScreenCastStatusListener;
import app.core.screencast.manager.api.ScreenCastApi;
import app.core.screencast.manager.api.ScreenCastUrls;
import app.core.screencast.manager.player.VideoCastPlayer;
import app.core.screencast.manager.session.CastSessionManager;
import app.web.handler.WebHandlerRegistry;
import app.data.json.UriPathResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassCastScreenManager {
    /**
     * Name of the preferences group that holds the saved cast URL; notifyListeners and
     * clearCastUrl clear this whole group when the status is STATUS_STOPPED.
     */
    public static final String SCREEN_MANAGER_KEY = "screenManager";
    /**
     * Suffix of the per-account key: saveCastUrl puts the account's puid in front of it, so puid
     * 42 gives the key "42screen_cast_url".
     */
    public static final String SCREEN_CAST_URL_KEY = "screen_cast_url";

    /**
     * Value before any query has answered; the send methods treat it like STATUS_STOPPED, since
     * they only act on STATUS_CASTING.
     */
    public static final int STATUS_UNSET = -1;
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_CASTING = 1;

    /**
     * Current cast status, set from the server in queryCastStatus or directly by setStatus; most
     * send methods read it as their gate.
     */
    public int status = STATUS_UNSET;
    /**
     * Copy-on-write set: notifyListeners iterates a snapshot, so a listener can be removed during
     * a notification, for example on ON_DESTROY, without a ConcurrentModificationException.
     */
    public CopyOnWriteArraySet<ScreenCastStatusListener> listeners;
    /**
     * Extra fields added to a request after the method's own fields, so a key here replaces a
     * same-named field the method set; several reply callbacks clear it.
     */
    public HashMap<String, String> extraParams;
    /**
     * Re-entrancy guard for notifyListeners: while listeners are being called, a nested
     * notifyListeners call from one of them returns at once instead of recursing.
     */
    public boolean notifying = false;

    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    public static volatile ClassCastScreenManager instance;

    public ClassCastScreenManager() {
        listeners = new CopyOnWriteArraySet<>();
        extraParams = new HashMap<>();
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each building one. The constructor stays public, so callers only
     * share one object if they all go through this method.
     */
    public static ClassCastScreenManager getInstance() {
        if (instance == null) {
            synchronized (ClassCastScreenManager.class) {
                if (instance == null) {
                    instance = new ClassCastScreenManager();
                }
            }
        }
        return instance;
    }

    public void addListener(ScreenCastStatusListener listener) {
        // The contains check keeps a listener from being added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
    /**
     * 添加监听，自动解注册
     */
    public void registerListener(LifecycleOwner lifecycleOwner, ScreenCastStatusListener listener) {
        // A null or already destroyed owner would never deliver ON_DESTROY, so the listener is not
        // added at all rather than being held for good.
        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            return;
        // A listener that is already present, for example from addListener, gets no lifecycle
        // observer here, so it is not removed when this owner is destroyed.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            lifecycleOwner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    // Only ON_DESTROY unregisters; earlier events such as ON_STOP keep the
                    // listener.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeListener(listener);
                    }
                }
            });
        }
    }

    public void removeListener(ScreenCastStatusListener listener) {
        // A null listener or an empty set makes this a no-op.
        if (listener != null && listeners != null && !listeners.isEmpty()) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        if (listeners != null && !listeners.isEmpty()) {
            listeners.clear();
        }
    }

    /**
     * Calls every listener with the current status. When that status is STATUS_STOPPED, it then
     * clears the saved cast URL group; context is only used for that clearing, through its
     * application context.
     */
    public void notifyListeners(Context context) {
        if (notifying) return;
        notifying = true;
        if (listeners != null && !listeners.isEmpty()) {
            for (ScreenCastStatusListener listener : listeners) {
                listener.onStatusChanged(status);
            }
        }

        // Runs after the listeners, so a listener that calls loadCastUrl while being told of a
        // stop still sees the saved value.
        if (status == STATUS_STOPPED) {
            SharedPrefs.clear(context.getApplicationContext(), SCREEN_MANAGER_KEY);
        }

        // Resets the guard so the next notifyListeners call goes through.
        notifying = false;
    }

    public void saveCastUrl(Context context, String castUrl) {
        // Stores the URL per account: the key is the account's puid followed by
        // SCREEN_CAST_URL_KEY, inside the SCREEN_MANAGER_KEY group.
        SharedPrefs.putString(context.getApplicationContext(), SCREEN_MANAGER_KEY, AccountManager.getInstance().getAccount().getPuid() + SCREEN_CAST_URL_KEY, castUrl);
    }

    public String loadCastUrl(Context context) {
        // Returns "" when nothing has been saved under the current account's key.
        return SharedPrefs.getString(context.getApplicationContext(), SCREEN_MANAGER_KEY, AccountManager.getInstance().getAccount().getPuid() + SCREEN_CAST_URL_KEY, "");
    }

    /**
     * The castUrl argument is not read. The SCREEN_MANAGER_KEY group is cleared only while the
     * status is STATUS_STOPPED; while UNSET or CASTING the saved URL stays.
     */
    public void clearCastUrl(Context context, String castUrl) {
        if (status == STATUS_STOPPED) {
            SharedPrefs.clear(context.getApplicationContext(), SCREEN_MANAGER_KEY);
        }
    }

    /**
     * Asks the server for the cast status and reports it through callback. The status argument is
     * the caller's known state and shadows the field, so the callbacks read the field through
     * ClassCastScreenManager.this. When statusParam is true, no status field is sent.
     */
    public void queryCastStatus(final Context context, String castUrl, boolean statusParam, final int status, final ScreenCastStatusCallback callback) {
        if (!EmptyChecker.isBlank(castUrl)) {
            // A non-blank castUrl is handed to CastUrlHandler before the query; a blank or null
            // one skips this step.
            CastUrlHandler.handle(context, castUrl);
        }
        HashMap<String, Object> params = new HashMap<>();
        // Without statusParam the request carries the opposite of the given state: STATUS_CASTING
        // sends status 0, and any other value, STOPPED or UNSET, sends 1.
        if (!statusParam) {
            if (status == STATUS_CASTING) {
                params.put("status", 0);
            } else {
                params.put("status", 1);
            }
        }

        // The extra params go in last, so they replace "status" if they hold that key.
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        // Uses a custom converter instead of forBaseUrl, so the reply is parsed by JsonParser into
        // a ScreenCastStatusResponseResult.
        ApiClient
                .getInstance()
                .converter(new ResponseConverter<ScreenCastStatusResponseResult>() {
                    @Override
                    public ScreenCastStatusResponseResult convert(ResponseBody body) throws IOException {
                        // Reads the whole body as text before parsing it.
                        return JsonParser.fromJson(body.string(), ScreenCastStatusResponseResult.class);
                    }
                })
                .baseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .queryStatus(params)
                .enqueue(new Callback<ScreenCastStatusResponseResult>() {
                    @Override
                    public void onFailure(Call<ScreenCastStatusResponseResult> call, Throwable t) {
                        // On a network failure the callback gets the last known field status,
                        // unchanged.
                        if (callback != null) {
                            callback.onStatus(ClassCastScreenManager.this.status);
                        }
                    }

                    @Override
                    public void onResponse(Call<ScreenCastStatusResponseResult> call, Response<ScreenCastStatusResponseResult> response) {
                        if (response.isSuccessful()) {
                            // The parsed body is wrapped as a SUCCESS resource with code 200, for
                            // any 2xx reply; the branches below pick their path from that wrapper.
                            ApiResource<ScreenCastStatusResponseResult> apiResource = new ApiResource<>(Status.SUCCESS, 200, response.body(), new Throwable());
                            if (apiResource.isLoading()) {
                                if (callback != null) {
                                    callback.onLoading();
                                }
                            } else if (apiResource.isSuccess()) {
                                if (apiResource.data != null) {
                                    // The server's data becomes the new field status; for example,
                                    // data 1 makes it STATUS_CASTING. Listeners run before the
                                    // callback, so they see the change first.
                                    ClassCastScreenManager.this.status = apiResource.data.getData();
                                    notifyListeners(context);
                                    // The cast session is started only for STATUS_CASTING; a stop
                                    // or any other value only notifies.
                                    if (ClassCastScreenManager.this.status == STATUS_CASTING) {
                                        CastSessionManager.getInstance().onCastStarted(context);
                                    }
                                    if (callback != null) {
                                        callback.onStatus(ClassCastScreenManager.this.status);
                                    }
                                } else {
                                    // A successful reply with no parsed body leaves the status
                                    // unchanged and reports it.
                                    if (callback != null) {
                                        callback.onStatus(ClassCastScreenManager.this.status);
                                    }
                                }
                            } else if (apiResource.isError()) {
                                if (callback != null) {
                                    // Passes on the message of the wrapped error.
                                    callback.onError(apiResource.error.getMessage());
                                }
                            }
                        } else {
                            // A non-2xx reply reports the unchanged status, just as onFailure
                            // does.
                            if (callback != null) {
                                callback.onStatus(ClassCastScreenManager.this.status);
                            }
                        }
                    }
                });
    }


    /**
     * Sends cmd with cmdId and a copy of extraParams. The outcome is not read and extraParams is
     * kept. Exceptions thrown while building the call are printed, not thrown on.
     */
    public void sendCommandWithId(String cmdId, String cmd) {
        if (status != STATUS_CASTING) return;
        try {
            Map<String, String> params = new HashMap<>();
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .commandWithId(cmd, cmdId, params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends castUrl as jsonData built by buildCastJsonWithParams, with extraParams folded into
     * that JSON rather than added as separate fields. An empty URL or a status other than casting
     * sends nothing, and the reply or failure message is only logged.
     */
    public void sendCastUrl(String castUrl, int castType, boolean isScreenUrl) {
        if (EmptyChecker.isEmpty(castUrl)) return;
        if (status != STATUS_CASTING) return;
        HashMap<String, Object> params = new HashMap<>();
        // Example: castUrl "u", castType 2 and isScreenUrl true give JSON with type 2, opt 1,
        // openInCurrent 1 and urls holding "u".
        String json = buildCastJsonWithParams(castUrl, castType, isScreenUrl, extraParams);
        params.put("jsonData", json);
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .postTo(ScreenCastUrls.commandUrl(), params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LogUtil.log(ClassCastScreenManager.class.getName(), t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        LogUtil.log(ClassCastScreenManager.class.getName(), response.body());
                    }
                });
    }

    /**
     * Pushes url with opt and a copy of extraParams. The copy is made before the status check, so
     * a call made while not casting builds the map and then sends nothing.
     */
    public void pushCastUrl(String url, int opt) {
        if (EmptyChecker.isEmpty(url)) return;
        Map<String, String> params = new HashMap<>();
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        // The status is read when the call is made, not when the reply arrives.
        if (status != STATUS_CASTING) return;

        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .pushUrl(url, opt, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // When opt is 0, extraParams is cleared after any reply that reaches
                        // onResponse, including error codes; other opt values keep the fields for
                        // later requests.
                        if (opt == 0) {
                            extraParams.clear();
                        }
                    }
                });
    }

    /**
     * Sends a single cmd object as the data field to close the live PPT screen; the status check
     * inside the try returns before anything is built.
     */
    public void closePptLiveScreen() {
        try {
            if (status != STATUS_CASTING) return;
            HashMap<String, Object> params = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "colsePPTLiveScreen");
            // The command travels as a JSON string in the data field; extraParams are added beside
            // it, so an extra key named data would replace it.
            params.put("data", jsonObject.toString());
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .sendData(params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Any reply clears extraParams, so fields set for this close are not
                            // reused.
                            extraParams.clear();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a toScreen instruction found in json. For example, {"toScreen":1,"toScreenUrl":"u"}
     * posts data {"cmd":"toScreen","content":{"opt":1,"url":"u"}}. A toScreen of 0 or a missing
     * one posts nothing, and unparsable json is caught and printed.
     */
    public void sendToScreen(String json) {
        if (status != STATUS_CASTING) return;
        try {
            if (EmptyChecker.isEmpty(json)) return;
            HashMap<String, Object> params = new HashMap<>();
            JSONObject obj = new JSONObject(json);
            int toScreen = obj.optInt("toScreen", 0);
            // A missing toScreenUrl yields "" from optString, and that empty URL is still sent.
            String toScreenUrl = obj.optString("toScreenUrl");
            if (toScreen == 0) return;
            JSONObject root = new JSONObject();
            JSONObject content = new JSONObject();
            root.put("cmd", "toScreen");
            content.put("opt", 1);
            content.put("url", toScreenUrl);
            root.put("content", content);
            // The built JSON goes in as text under data, and the extraParams added next can
            // replace it.
            params.put("data", root.toString());
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }

            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .sendData(params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like sendCastUrl with isScreenUrl fixed to false, so openInCurrent is never set.
     */
    public void sendCastJson(String url, int type) {
        if (EmptyChecker.isEmpty(url)) return;
        if (status != STATUS_CASTING) return;
        HashMap<String, Object> params = new HashMap<>();
        String json = buildCastJsonWithParams(url, type, false, extraParams);
        params.put("jsonData", json);
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .postTo(ScreenCastUrls.commandUrl(), params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LogUtil.log(ClassCastScreenManager.class.getName(), t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        LogUtil.log(ClassCastScreenManager.class.getName(), response.body());
                    }
                });
    }

    /**
     * Builds the same cast JSON with no extra fields, from a fresh empty map.
     */
    public static String buildCastJson(String castUrl, int castType, boolean isScreenUrl) {
        return buildCastJsonWithParams(castUrl, castType, isScreenUrl, new HashMap<String, String>());
    }

    /**
     * Writes type and opt 1, then each entry of params as a top-level string field, so a "type" or
     * "opt" key in params replaces those values; params must not be null. When castUrl is
     * non-empty, it is added through UriPathResolver under "urls", and castType 2 with isScreenUrl
     * also adds openInCurrent 1. On a JSONException the error is printed and whatever was built so
     * far is returned.
     */
    public static String buildCastJsonWithParams(String castUrl, int castType, boolean isScreenUrl, Map<String, String> params) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", castType);
            root.put("opt", 1);
            //在此处添加参数
            if (!params.isEmpty()) {
                for (String key : params.keySet()) {
                    root.put(key, params.get(key));
                }
            }
            UriPathResolver resolver = new UriPathResolver();
            // With an empty castUrl the result holds only type, opt and the params, even for type
            // 2.
            if (!EmptyChecker.isEmpty(castUrl)) {
                if (castType == 2 && isScreenUrl) {
                    root.put("openInCurrent", 1);
                }
                resolver.add(castUrl);
                root.put("urls", resolver);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }


    /**
     * Returns the live field, not a copy, so a caller's changes reach every later request.
     */
    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    /**
     * Replaces the contents in place, and params must not be null. Passing the field itself, as
     * from getExtraParams, leaves it empty, because clear runs before putAll.
     */
    public void setExtraParams(Map<String, String> params) {
        extraParams.clear();
        extraParams.putAll(params);
    }

    /**
     * Posts a command JSON of type id with opt 0; for example, id 3 gives {"type":3,"opt":0}, and
     * id -1 sends only opt. Any reply clears extraParams.
     */
    public void sendCommand(int id) {
        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.commandUrl();
        HashMap<String, Object> params = new HashMap<>();
        String json = buildJsonCommand(id, 0, "");
        params.put("jsonData", json);
        // Extra params are added as fields beside jsonData, unlike sendCastUrl, which puts them
        // inside the JSON.
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .postTo(url, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        extraParams.clear();
                    }
                });
    }

    /**
     * Checks the status before copying extraParams; when opt is 0, a reply clears them.
     */
    public void sendCourseAction(String url, int opt) {
        if (status != STATUS_CASTING) return;
        Map<String, String> params = new HashMap<>();
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .courseAction(url, opt, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (opt == 0) {
                            extraParams.clear();
                        }
                    }
                });
    }

    /**
     * Same order as pushCastUrl: the copy is made first, then the status is checked; when opt is
     * 0, a reply clears extraParams.
     */
    public void sendUrlAction(String url, int opt) {
        if (EmptyChecker.isEmpty(url)) return;
        Map<String, String> params = new HashMap<>();
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        if (status != STATUS_CASTING) return;

        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .urlAction(url, opt, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (opt == 0) {
                            extraParams.clear();
                        }
                    }
                });
    }

    /**
     * pageUrl(cmd) supplies the full request URL, and any reply clears extraParams.
     */
    public void sendPageCommand(int cmd) {
        Map<String, String> params = new HashMap<>();
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }

        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.pageUrl(cmd);
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .requestUrl(url, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        extraParams.clear();
                    }
                });
    }

    /**
     * The five arguments only shape the URL that planUrl builds. When cmd is 0, a reply clears
     * extraParams; other cmd values keep them.
     */
    public void sendPlanRequest(String id, String id2, int id3, int cmd, int isScreenVideo) {
        Map<String, String> params = new HashMap<>();
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.planUrl(id, id2, id3, cmd, isScreenVideo);
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .requestUrl(url, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (cmd == 0) {
                            extraParams.clear();
                        }
                    }
                });
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sets the field without calling notifyListeners and without clearing the saved URL; call
     * notifyListeners afterwards if listeners must hear of the change.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Posts a control move for a resource with resType "9", direction as text and idCode; the
     * reply is not read.
     */
    public void sendResourceDirection(String resId, int direction, int screenVideo) {
        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.controlUrl();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("resType", "9");
            params.put("direction", direction + "");
            params.put("idCode", resId);
            // Only a screenVideo of 2 adds controlMoveType "1"; any other value leaves the field
            // out.
            if (screenVideo == 2) {
                params.put("controlMoveType", "1");
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .postTo(url, params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends resType "6" with uuid; topicId goes in as a long number rather than text, since this
     * map holds Objects.
     */
    public void sendTopicDirection(String resId, long topicId, int direction, int screenVideo) {
        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.controlUrl();
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("resType", "6");
            params.put("direction", direction + "");
            params.put("uuid", resId);
            params.put("topicId", topicId);
            if (screenVideo == 2) {
                params.put("controlMoveType", "1");
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .postTo(url, params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends topicId as text. An empty resId or a status other than casting sends nothing, and when
     * opt is 0, a reply clears extraParams.
     */
    public void sendTopicAction(String resId, long topicId, int opt) {
        if (EmptyChecker.isEmpty(resId)) return;
        Map<String, String> params = new HashMap<>();
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        if (status != STATUS_CASTING) return;

        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .topicAction(resId, "" + topicId, opt, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (opt == 0) {
                            extraParams.clear();
                        }
                    }
                });

    }

    /**
     * Sends resType "3". Because of resId + "", a null resId is sent as the text "null".
     */
    public void sendResourceUuidDirection(String resId, int direction, int screenVideo) {
        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.controlUrl();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("resType", "3");
            params.put("direction", direction + "");
            params.put("uuid", resId + "");
            if (screenVideo == 2) {
                params.put("controlMoveType", "1");
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .postTo(url, params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here resType goes in as the number 100 rather than as text; teachingPlanId is resId as text.
     */
    public void sendTeachingPlanDirection(String resId, int direction, int screenVideo) {
        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.controlUrl();
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("resType", 100);
            params.put("direction", direction + "");
            params.put("teachingPlanId", resId + "");
            if (screenVideo == 2) {
                params.put("controlMoveType", "1");
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .postTo(url, params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context is not read. The numeric fields go as text except opt, which goes as an int. A
     * failure is logged, and when opt is 0, a reply clears extraParams.
     */
    public void sendPanelMessage(Context context, String panelId, int messageType, String puid, long timeLong, long atime, int opt) {
        if (status != STATUS_CASTING) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("panelid", panelId);
        params.put("messageType", "" + messageType);
        params.put("puid", puid);
        params.put("timeLong", "" + timeLong);
        params.put("atime", "" + atime);
        params.put("opt", opt);
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .panelMessage(params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LogUtil.log(ClassCastScreenManager.class.getName(), t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (opt == 0) {
                            extraParams.clear();
                        }
                    }
                });
    }

    /**
     * Sends the panel fields of sendPanelMessage as a control command (resType 10).
     */
    public void sendPanelAction(int messageType, String panelid, long timeLong, long atime, int direction, int screenVideo) {
        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.controlUrl();
        HashMap<String, String> params = new HashMap<>();
        // Unlike sendPanelMessage, no puid or opt is sent; direction and, for screenVideo 2,
        // controlMoveType are added instead.
        params.put("resType", "10");
        params.put("direction", direction + "");
        params.put("messageType", "" + messageType);
        params.put("panelid", panelid);
        params.put("timeLong", "" + timeLong);
        params.put("atime", "" + atime);
        if (screenVideo == 2) {
            params.put("controlMoveType", "1");
        }
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .postTo(url, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }
                });
    }

    /**
     * Posts a course control move with resType "8" and courseId; the reply is not read.
     */
    public void sendCourseDirection(String courseId, int direction, int screenVideo) {
        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.controlUrl();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("resType", "8");
            params.put("direction", direction + "");
            params.put("courseId", courseId);
            if (screenVideo == 2) {
                params.put("controlMoveType", "1");
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .postTo(url, params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a chapter control move to the control URL with resType "4"; the reply is not read, and
     * exceptions thrown while building are printed.
     */
    public void sendChapterRequest(String courseId, String chapterId, int angle, int action, int screenVideo) {
        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.controlUrl();
        try {
            HashMap<String, Object> params = new HashMap<>();
            // direction takes action, and num takes angle. num is put as a number, the rest as
            // text.
            params.put("resType", "4");
            params.put("direction", action + "");
            params.put("courseId", courseId);
            params.put("chapterId", chapterId);
            params.put("num", angle);
            if (screenVideo == 2) {
                params.put("controlMoveType", "1");
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .postTo(url, params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each field of the "data" object in body into the request, after direction and
     * controlMoveType, so a data key of the same name replaces them. For example, body
     * {"data":{"resType":9,"idCode":"a"}} with action 1 posts direction "1", resType "9" and
     * idCode "a".
     */
    public void sendDirectionControl(String body, int action, int screenVideo) {
        if (status != STATUS_CASTING) return;
        String url = ScreenCastUrls.controlUrl();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("direction", action + "");
            if (screenVideo == 2) {
                params.put("controlMoveType", "1");
            }
            // A body with no "data" object gives null here, so the next line throws; the catch
            // prints the error and nothing is sent.
            JSONObject json = new JSONObject(body).optJSONObject("data");
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // optString gives numbers and nested values in their text form.
                String value = json.optString(key);
                params.put(key, value);
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .postTo(url, params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resType is type as text, and percent is sent only when it is not blank. screenUrl is always
     * put, even when it is null.
     */
    public void sendResourcePercent(int type, int action, String percent, String url, int screenVideo) {
        if (status != STATUS_CASTING) return;
        String apiUrl = ScreenCastUrls.controlUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("direction", action + "");
        params.put("resType", type + "");
        if (!EmptyChecker.isBlank(percent)) {
            params.put("percent", percent);
        }
        if (screenVideo == 2) {
            params.put("controlMoveType", "1");
        }
        params.put("screenUrl", url);
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .postTo(apiUrl, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }
                });
    }

    /**
     * Sends type as the direction with no resType; percent is sent only when it is not blank.
     */
    public void sendPercentDirection(int type, String percent, String url) {
        if (status != STATUS_CASTING) return;
        String apiUrl = ScreenCastUrls.controlUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("direction", type + "");
        if (!EmptyChecker.isBlank(percent)) {
            params.put("percent", percent);
        }
        params.put("screenUrl", url);
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .postTo(apiUrl, params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }
                });
    }

    /**
     * Only type 2 with a non-blank url is sent, as jsonData {"type":2,"url":url,"opt":0}; any
     * reply clears extraParams.
     */
    public void sendTypedUrl(int type, String url) {
        if (status != STATUS_CASTING) return;
        if (type != 2) return;
        try {
            if (EmptyChecker.isBlank(url)) return;
            String apiUrl = ScreenCastUrls.commandUrl();
            HashMap<String, Object> params = new HashMap<>();
            String json = buildJsonCommand(type, 0, url);
            params.put("jsonData", json);
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .postTo(apiUrl, params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            extraParams.clear();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds extraParams into the caller's own map before the status check, so the caller sees those
     * fields even when nothing is sent. A null or empty params sends nothing.
     */
    public void sendMapRequest(HashMap<String, String> params) {
        if (params == null || params.isEmpty()) return;
        if (extraParams != null && !extraParams.isEmpty()) {
            params.putAll(extraParams);
        }
        if (status != STATUS_CASTING) return;
        ApiClient.forBaseUrl("https://x.classcast.example/")
                .create(ScreenCastApi.class)
                .sendData(params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                    }
                });
    }

    /**
     * Works like sendMapRequest for Object values but skips the empty check. A null params with
     * non-empty extraParams throws inside the try, and the error is printed.
     */
    public void sendDataParams(HashMap<String, Object> params) {
        try {
            if (extraParams != null && !extraParams.isEmpty()) {
                params.putAll(extraParams);
            }
            if (status != STATUS_CASTING) return;
            ApiClient.forBaseUrl("https://x.classcast.example/")
                    .create(ScreenCastApi.class)
                    .sendData(params)
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }

                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves out type when id is -1 and url when it is blank; opt is always written. For example,
     * (2, 0, "u") gives type 2, url "u" and opt 0.
     */
    public static String buildJsonCommand(int id, int opt, String url) {
        JSONObject json = new JSONObject();
        try {
            if (id != -1) {
                json.put("type", id);
            }
            if (!EmptyChecker.isBlank(url)) {
                json.put("url", url);
            }
            json.put("opt", opt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Plays one video through VideoCastPlayer, starting at index 0 of a one-item list; nothing
     * happens unless casting.
     */
    public void castVideo(Context context, String videoUrl, String title) {
        try {
            if (status != STATUS_CASTING) return;
            List<MediaData> mediaDataList = new ArrayList<>();
            mediaDataList.add(new MediaData(videoUrl, title));
            VideoCastPlayer.getInstance().play(context, mediaDataList, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the cast player, then opens the video page with the given URLs posted as form fields;
     * mimeType is fixed at 3.
     */
    public void castVideoLink(Context context, String videoUrl, String videoUrlHd, String videoUrlSd, String videoUrlMd, String title) {
        try {
            if (status != STATUS_CASTING) return;
            VideoCastPlayer.getInstance().reset();
            int mimeType = 3;
            openVideoPlayer(context, buildVideoParams(videoUrl, videoUrlHd, videoUrlSd, videoUrlMd, title, mimeType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the cast video page with one video of VideoCastPlayer's play list, as castVideoLink
     * opens it with one URL.
     */
    public void openVideoPlayer(Context context, MediaData mediaData) {
        // Unlike castVideoLink, there is no status check or player reset here, and no hd, sd or md
        // URLs are posted.
        openVideoPlayer(context, buildNamedVideoParams(mediaData.getUrl(), mediaData.getTitle(), 3));
    }

    /**
     * Opens videoPlayerUrl in the registered web handler, with postFields attached and toolbar
     * type 2.
     */
    private void openVideoPlayer(Context context, HashMap<String, String> postFields) {
        String url = ScreenCastUrls.videoPlayerUrl();
        WebLink webLink = new WebLink();
        webLink.setUrl(url);
        webLink.setPostFields(postFields);
        webLink.setToolbarType(2);
        WebHandlerRegistry.getInstance().getHandler().open(context, webLink);
    }

    private HashMap<String, String> buildVideoParams(String videoUrl, String videoUrlHd, String videoUrlSd, String videoUrlMd, String title, int mimeType) {
        // A LinkedHashMap keeps the fields in insertion order.
        HashMap<String, String> postField = new LinkedHashMap<>();
        // A blank title also drops the quality URLs. For example, title "" with videoUrl "v" and
        // mimeType 3 posts only videoURL "v" and mimeType "3".
        if (EmptyChecker.isBlank(title)) {
            postField.put("videoURL", videoUrl);
            postField.put("mimeType", "" + mimeType);
        } else {
            postField.put("videoURL", videoUrl);
            postField.put("hd", videoUrlHd);
            postField.put("sd", videoUrlSd);
            postField.put("md", videoUrlMd);
            postField.put("name", title);
            postField.put("mimeType", "" + mimeType);
        }
        return postField;
    }

    /**
     * Same as buildVideoParams without the quality URLs; a blank title sends only videoURL and
     * mimeType.
     */
    private HashMap<String, String> buildNamedVideoParams(String videoUrl, String title, int mimeType) {
        HashMap<String, String> postField = new LinkedHashMap<>();
        if (EmptyChecker.isBlank(title)) {
            postField.put("videoURL", videoUrl);
            postField.put("mimeType", "" + mimeType);
        } else {
            postField.put("videoURL", videoUrl);
            postField.put("name", title);
            postField.put("mimeType", "" + mimeType);
        }
        return postField;
    }
}
