/*
 * Builds Retrofit services on one lazily created, shared OkHttpClient. Each ApiClient is a fresh
 * builder holding a base URL, extra interceptors, an optional body converter and a result-check
 * flag, and create applies them. Requests pass through ServerInterceptor, which reads "app.server"
 * on every request. Bodies go first through BodyConverterFactory, then through Gson for types it
 * declines. LiveData return types go through LiveDataCallAdapterFactory, which enqueues the call
 * on first activation and posts a loading, success or error ApiResource.
 */
package common.network;

import android.arch.lifecycle.LiveData;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.base.common.net.ApiResource;
import common.network.converter.ResponseConverter;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's REST client: Retrofit services on one OkHttpClient. A service method returns either a
 * Retrofit Call, whose callbacks run on the main thread as on Android, or a LiveData of ApiResource. When the system property "app.server" holds a base
 * URL, every request goes there with its path and query kept and the original host in the header
 * X-Original-Host.
 */
public class ApiClient {

    public static final String SERVER_PROPERTY = "app.server";
    public static final String ORIGINAL_HOST = "X-Original-Host";

    /**
     * This is shared by every service, by DataLoader and by DepDataLoader.
     */
    private static OkHttpClient httpClient;

    private final List<Interceptor> interceptors = new ArrayList<>();
    private ResponseConverter<?> converter;
    private String baseUrl;
    private boolean checkResult;

    /**
     * Each call returns a new builder, so settings never leak between clients.
     */
    public static ApiClient getInstance() {
        return new ApiClient();
    }

    public static ApiClient forBaseUrl(String url) {
        return getInstance().baseUrl(url);
    }

    /**
     * With checkResult, a JSON reply whose "result" is not 1 reaches the caller as an error with
     * the reply's "errorMsg".
     */
    public static ApiClient forBaseUrl(String url, boolean checkResult) {
        ApiClient client = forBaseUrl(url);
        // checkResult is read only by BodyConverterFactory in create, so it must be set before
        // create is called.
        client.checkResult = checkResult;
        return client;
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            // ServerInterceptor sits in every client derived from this one.
            httpClient = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
        }
        return httpClient;
    }

    public ApiClient baseUrl(String url) {
        this.baseUrl = url;
        return this;
    }

    /**
     * The servers a client can be pointed at by environment.
     */
    public enum Environment {
        PASSPORT
    }

    public ApiClient environment(Environment environment, String url) {
        // Only the URL is used. The environment argument is not read.
        return baseUrl(url);
    }

    public ApiClient addInterceptors(Interceptor... interceptors) {
        this.interceptors.addAll(Arrays.asList(interceptors));
        return this;
    }

    public ApiClient converter(ResponseConverter<?> converter) {
        this.converter = converter;
        return this;
    }

    public <T> T create(Class<T> service) {
        OkHttpClient client = getHttpClient();
        // Extra interceptors go on a copy made with newBuilder, which leaves the shared client
        // unchanged. Inserting them at index 0 runs them before ServerInterceptor, so they see the
        // request's original host.
        if (!interceptors.isEmpty()) {
            OkHttpClient.Builder builder = client.newBuilder();
            builder.interceptors().addAll(0, interceptors);
            client = builder.build();
        }
        // baseUrl must be set before this, because Retrofit rejects a null base URL. Callbacks are
        // posted to the main looper. BodyConverterFactory is registered before Gson, so it is
        // asked first and returns null to pass a type on to Gson.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .addConverterFactory(new BodyConverterFactory(converter, checkResult))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    /**
     * Sends each request to the server named by "app.server", when it is set.
     */
    static class ServerInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The property is read per request, so changing it redirects later requests without
            // rebuilding any client.
            String server = System.getProperty(SERVER_PROPERTY);
            if (server == null || server.isEmpty()) {
                return chain.proceed(request);
            }
            // HttpUrl.get throws IllegalArgumentException if the property is not a valid http or
            // https URL.
            HttpUrl target = HttpUrl.get(server);
            // Only the scheme, host and port are replaced, and the path and query stay. For
            // example, a request for /apis/x?y=1 with an http server on port 8080 goes to that
            // host on port 8080 with /apis/x?y=1. When the property names no port, target.port()
            // gives the scheme default, such as 80 for http.
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme()).host(target.host()).port(target.port()).build();
            // header() replaces any existing X-Original-Host rather than adding a second one.
            return chain.proceed(request.newBuilder().url(url)
                    .header(ORIGINAL_HOST, request.url().host()).build());
        }
    }

    /**
     * The caller's converter for every body, when there is one; else plain text for String, each
     * reply's "result" checked first when asked.
     */
    static class BodyConverterFactory extends Converter.Factory {
        final ResponseConverter<?> converter;
        final boolean checkResult;

        BodyConverterFactory(ResponseConverter<?> converter, boolean checkResult) {
            this.converter = converter;
            this.checkResult = checkResult;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // A caller's converter takes every response type, including String, and bypasses both
            // the result check and Gson.
            if (converter != null) {
                return converter::convert;
            }
            if (checkResult) {
                // A String response needs no further converter. Any other type is handed to the
                // next factory, here Gson.
                Converter<ResponseBody, ?> next = type == String.class ? null
                        : retrofit.nextResponseBodyConverter(this, type, annotations);
                return body -> {
                    // The body can be read only once, so it is read into text, checked, and then
                    // re-wrapped with its original content type for the next converter.
                    String text = body.string();
                    checkResult(text);
                    return next == null ? text : next.convert(ResponseBody.create(body.contentType(), text));
                };
            }
            // Without checking, String bodies come back as raw text, and returning null lets Gson
            // handle every other type.
            if (type == String.class) {
                return ResponseBody::string;
            }
            return null;
        }

        static void checkResult(String text) throws IOException {
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                // A body that is not a JSON object passes through unchecked.
                return;
            }
            // A reply with no "result" passes. "result" 0 or 2 throws with the reply's "errorMsg",
            // which is an empty string when that field is absent. Retrofit reports this
            // IOException as a call failure.
            if (json.has("result") && json.optInt("result") != 1) {
                throw new IOException(json.optString("errorMsg"));
            }
        }
    }

    /**
     * Adapts a call to LiveData of ApiResource: loading first, then the body or the error.
     */
    static class LiveDataCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit fall back to its default adapter, so methods returning
            // Call still work.
            if (getRawType(returnType) != LiveData.class) {
                return null;
            }
            // For a return type of LiveData of ApiResource of TData of X, the resource is
            // ApiResource of TData of X and the body is TData of X. A raw ApiResource gives
            // Object.
            Type resource = getParameterUpperBound(0, (ParameterizedType) returnType);
            final Type body = resource instanceof ParameterizedType
                    ? getParameterUpperBound(0, (ParameterizedType) resource) : Object.class;
            return new CallAdapter<Object, LiveData<ApiResource<Object>>>() {
                @Override
                public Type responseType() {
                    return body;
                }

                @Override
                public LiveData<ApiResource<Object>> adapt(final Call<Object> call) {
                    return new LiveData<ApiResource<Object>>() {
                        // The flag limits the call to one enqueue, on the first onActive. Later
                        // activations keep the last posted value, since a Retrofit Call runs only
                        // once.
                        final AtomicBoolean started = new AtomicBoolean();

                        @Override
                        protected void onActive() {
                            if (!started.compareAndSet(false, true)) {
                                return;
                            }
                            // postValue is used so that values can be set from any thread.
                            // Observers see the loading state before the reply arrives.
                            postValue(ApiResource.loading(null));
                            call.enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Call<Object> c, Response<Object> response) {
                                    if (response.isSuccessful()) {
                                        postValue(ApiResource.success(response.code(), response.body()));
                                    } else {
                                        // A non-2xx reply carries its HTTP code, and its
                                        // HttpException holds the response.
                                        postValue(ApiResource.error(response.code(), new HttpException(response)));
                                    }
                                }

                                @Override
                                public void onFailure(Call<Object> c, Throwable t) {
                                    // Code 0 marks failures that have no HTTP status. These
                                    // include network errors and the IOException thrown by
                                    // checkResult.
                                    postValue(ApiResource.error(0, t));
                                }
                            });
                        }
                    };
                }
            };
        }
    }
}
