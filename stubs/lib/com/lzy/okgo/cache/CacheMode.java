// Replacement for the unserved library OkGo (com.lzy.okgo), written for this app's calls.
package com.lzy.okgo.cache;

/**
 * OkGo's DEFAULT obeys HTTP cache headers; here it skips the cache.
 */
public enum CacheMode {
    /** Network only. */
    DEFAULT,
    /** A cached body (if any) goes to onCacheSuccess first, then the network answer is fetched and cached. */
    FIRST_CACHE_THEN_REQUEST
}
