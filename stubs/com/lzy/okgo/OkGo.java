/*
 * Stand-in for the OkGo 3 HTTP library (com.lzy.okgo), which no registry serves: the members the app
 * calls, over the served OkHttp. One run-time setting, the system property "paper.server"
 * (e.g. http://127.0.0.1:8080), sends every request to that server, keeping path and query.
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;
    private final Handler delivery = new Handler(Looper.getMainLooper());

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /** The client every request goes through, with the "paper.server" setting applied. */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient.newBuilder().addInterceptor(chain -> {
            okhttp3.Request request = chain.request();
            String server = System.getProperty("paper.server");
            HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
            if (target != null) {
                HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }).build();
    }

    public Handler getDelivery() {
        return delivery;
    }

    /** Nothing is cached and nothing retried: the cache and retry settings are taken and ignored. */
    public OkGo setCacheMode(CacheMode mode) {
        return this;
    }

    public OkGo setCacheTime(long time) {
        return this;
    }

    public OkGo setRetryCount(int count) {
        return this;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
