// Replacement for the unserved library OkGo (com.lzy.okgo), written for this app's calls: a request
// being put together, sent asynchronously through OkHttp with the client set on OkGo.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    private final Headers.Builder headers = new Headers.Builder();
    private Object tag;
    /** -1: the retry count set on OkGo when the request is executed. */
    private int retryCount = -1;
    private CacheMode cacheMode;
    private String cacheKey;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    /** Without a cache key the full URL of the request is the key. */
    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.set(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.urlParamsMap.putAll(params.urlParamsMap);
        this.params.fileParamsMap.putAll(params.fileParamsMap);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    /** The OkHttp request with its URL, method and body. */
    protected abstract okhttp3.Request.Builder generateRequest();

    /**
     * Calls, on the main thread: onStart; onCacheSuccess when the cache mode and a cached body allow;
     * then onSuccess or onError; then onFinish. The callback's type is not tied to T so that a request
     * held as Request<*, *> in Kotlin can be executed too; the callback's convertResponse makes the body.
     */
    @SuppressWarnings("unchecked")
    public void execute(Callback<?> anyCallback) {
        final Callback<T> callback = (Callback<T>) anyCallback;
        final Handler main = new Handler(Looper.getMainLooper());
        final OkGo okGo = OkGo.getInstance();
        final CacheMode mode = cacheMode != null ? cacheMode : okGo.getCacheMode();
        final int retries = retryCount >= 0 ? retryCount : okGo.getRetryCount();
        main.post(() -> callback.onStart(this));
        final okhttp3.Request request;
        try {
            request = generateRequest().headers(headers.build()).tag(tag).build();
        } catch (RuntimeException e) {
            deliver(main, callback, Response.<T>error(false, null, e));
            return;
        }
        final String key = cacheKey != null ? cacheKey : request.url().toString();
        // Only FIRST_CACHE_THEN_REQUEST reads or writes the cache in this stub. OkGo's other cache
        // modes, such as REQUEST_FAILED_READ_CACHE and IF_NONE_CACHE_REQUEST, act here as if no
        // cache were set.
        if (mode == CacheMode.FIRST_CACHE_THEN_REQUEST) {
            final T cached = okGo.getCache(key);
            if (cached != null) main.post(() -> callback.onCacheSuccess(Response.success(true, cached, null)));
        }
        okGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int attempts;

            @Override
            public void onFailure(Call call, IOException e) {
                if (attempts++ < retries && !call.isCanceled()) {
                    call.clone().enqueue(this);
                } else {
                    deliver(main, callback, Response.<T>error(false, null, e));
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> response;
                try {
                    if (!raw.isSuccessful()) throw new HttpException(raw);
                    T body = callback.convertResponse(raw);
                    if (mode == CacheMode.FIRST_CACHE_THEN_REQUEST) okGo.putCache(key, body);
                    response = Response.success(false, body, raw);
                } catch (Throwable e) {
                    response = Response.error(false, raw, e);
                } finally {
                    raw.close();
                }
                deliver(main, callback, response);
            }
        });
    }

    private static <T> void deliver(Handler main, Callback<T> callback, Response<T> response) {
        main.post(() -> {
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
