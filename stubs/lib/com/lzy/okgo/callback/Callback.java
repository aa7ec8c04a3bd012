// Replacement for the unserved library OkGo (com.lzy.okgo), written for this app's calls: what a
// request reports, on the main thread, and how the answer's body becomes T.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    /** The HTTP code was 2xx and convertResponse returned. */
    void onSuccess(Response<T> response);

    /** A body stored under the request's cache key, delivered before the network answer. */
    void onCacheSuccess(Response<T> response);

    /** response.getException() holds the IOException, an HttpException or the conversion's Throwable. */
    void onError(Response<T> response);

    void onFinish();

    /** Runs on a background thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
