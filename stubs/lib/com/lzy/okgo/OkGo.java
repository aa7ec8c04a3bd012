// Replacement for the unserved library OkGo (com.lzy.okgo), written for this app's calls: the shared
// settings (client, retry count, cache mode and time), the request factories and an in-memory cache.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;
    private int retryCount;
    private CacheMode cacheMode = CacheMode.DEFAULT;
    private long cacheTime = CacheEntity.CACHE_NEVER_EXPIRE;
    /** Converted bodies by cache key; kept for the life of the process. */
    private final Map<String, CacheEntity<?>> cache = new ConcurrentHashMap<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** The cache is kept in memory, so nothing here needs the application. */
    public OkGo init(Application application) {
        // OkGo itself keeps the application and stores its cache in a database that outlives the
        // process; this stub ignores the argument.
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return this;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public OkGo setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    /** The cached body for the key, or null when there is none or it is older than the cache time. */
    @SuppressWarnings("unchecked")
    public <T> T getCache(String key) {
        CacheEntity<?> entity = cache.get(key);
        if (entity == null) return null;
        if (cacheTime != CacheEntity.CACHE_NEVER_EXPIRE && System.currentTimeMillis() - entity.time > cacheTime) {
            cache.remove(key);
            return null;
        }
        return (T) entity.data;
    }

    public <T> void putCache(String key, T data) {
        if (data != null) cache.put(key, new CacheEntity<>(data, System.currentTimeMillis()));
    }
}
