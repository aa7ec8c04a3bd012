/*
 * Configures the global OkGo HTTP stack at application start. init builds an OkHttpClient with
 * equal read, write and connect timeouts, a cookie jar kept in SPCookieStore, and an interceptor
 * that adds a token and a default page size to each request URL. The client is installed into
 * OkGo. The base URL for OKGoClient service calls is built from a system property plus VERSION.
 * Call init before issuing requests, since both the client and the base URL are set only here.
 */
package com.norberex.hd.api;

import android.app.Application;
import android.text.TextUtils;

import com.norberex.hd.bean.User;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.dalvanix.okgogo.OKGoClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitUtil {
    public final static String VERSION = "2.0.0";
    public final static String PASSWORD_DELAY = "YOUR_PASSWORD_SALT";

    private static final String DEFAULT_RELEASE_URL = "https:/api.release-server.example/hd-api";
    private static final String DEFAULT_DEBUG_URL = "http://test.debug-server.example/hd-api";

    /**
     * Default page size, added only when a request carries no non-empty pageSize query parameter,
     * so callers can override it by passing their own.
     */
    private static final int PAGE_SIZE = 20;
    private static final int DEFAULT_TIMEOUT_SECONDS = 20;

    public static void init(Application application) {
        Interceptor mDefaultParamsInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request oldRequest = chain.request();
                // Rebuilding from the original URL keeps its path and existing query parameters;
                // scheme and host are set to their current values, so they stay unchanged.
                HttpUrl.Builder authorizedUrlBuilder = oldRequest.url()
                        .newBuilder()
                        .scheme(oldRequest.url().scheme())
                        .host(oldRequest.url().host());
                // When User.get() returns null, no token parameter is sent.
                if (null != User.get()) {
                    authorizedUrlBuilder.addQueryParameter("token", User.get().getToken());
                }
                // TextUtils.isEmpty treats a missing and an empty pageSize alike, and
                // addQueryParameter appends rather than replaces, so a URL ending in pageSize=
                // gets a second pageSize=20.
                if (TextUtils.isEmpty(oldRequest.url().queryParameter("pageSize"))) {
                    authorizedUrlBuilder.addQueryParameter("pageSize", String.valueOf(PAGE_SIZE));
                }
                Request newRequest = oldRequest.newBuilder()
                        .method(oldRequest.method(), oldRequest.body())
                        .url(authorizedUrlBuilder.build())
                        .build();
                return chain.proceed(newRequest);
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // All three timeouts use DEFAULT_TIMEOUT_SECONDS, 20 seconds each.
        builder.readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .cookieJar(new CookieJarImpl(new SPCookieStore(application)))
                .addInterceptor(mDefaultParamsInterceptor);
        OkHttpClient client = builder.build();

        OkGo.getInstance()
                .init(application)                             //必须调用初始化
                .setOkHttpClient(client)                //建议设置OkHttpClient，不设置将使用默认的
                .setCacheMode(CacheMode.DEFAULT)                //全局统一缓存模式，默认不使用缓存，可以不传
                .setCacheTime(CacheEntity.CACHE_NEVER_EXPIRE);    //全局统一缓存时间，默认永不过期，可以不传

        // A set hd.api.url system property replaces the release URL. With it unset, the result is
        // DEFAULT_RELEASE_URL followed by "/2.0.0/", ending in a slash so the relative service
        // paths append directly.
        String baseUrl = String.format("%s/%s/", System.getProperty("hd.api.url", DEFAULT_RELEASE_URL), VERSION);
        OKGoClient.setBaseUrl(baseUrl);
    }
}
