// Replacement for the unserved library OkGo (com.lzy.okgo), written for this app's calls: one cached
// body with the time it was stored.
package com.lzy.okgo.cache;

public class CacheEntity<T> {
    public static final long CACHE_NEVER_EXPIRE = -1;

    public final T data;
    public final long time;

    public CacheEntity(T data, long time) {
        this.data = data;
        this.time = time;
    }
}
