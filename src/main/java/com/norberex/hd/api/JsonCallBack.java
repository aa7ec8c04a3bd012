/*
 * Adapts the okgogo JSON callback so subclasses receive either a parsed success or a single
 * categorised error. onSuccess takes the body and, for the three envelope types, checks isOk.
 * Success goes to both onSuccess overloads, code -300 posts a token-timeout event on the default
 * EventBus, and any other failure becomes a TYPE_DATA_EXCEPTION error. onError maps transport
 * exceptions to the type constants with a user-facing message and then calls onFinish. The hooks
 * here have empty bodies, so subclasses override only the ones they need.
 */
package com.norberex.hd.api;

import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.Response;
import com.norberex.hd.common.EventKeys;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.simple.eventbus.EventBus;

public abstract class JsonCallBack<T> extends com.dalvanix.okgogo.JsonCallBack<T> {
    /**
     * Category passed first to onError(int, Throwable, Response): 0 for a non-ok envelope, 1 for
     * connect, DNS or timeout failures, 2 for HTTP errors, and 3 for any other exception or for
     * none at all.
     */
    public final static int TYPE_DATA_EXCEPTION = 0;
    public final static int TYPE_CONNECT_EXCEPTION = 1;
    public final static int TYPE_SERVER_EXCEPTION = 2;
    public final static int TYPE_CLIENT_EXCEPTION = 3;

    public void onSuccess(T t) {

    }

    public void onSuccess(Response<T> response, T t) {

    }

    @Override
    public void onSuccess(Response<T> response) {
        T result = response.body();
        if (result instanceof BasicResult) {
            BasicResult basicResult = (BasicResult) result;
            if (basicResult.isOk()) {
                // The overload that takes the Response runs before the body-only one, so a
                // subclass overriding both sees them in that order.
                onSuccess(response, result);
                onSuccess(result);
            } else {
                // A -300 code skips onError entirely; only the token-timeout event and onFinish
                // follow.
                if (basicResult.getCode() == -300) {
                    sendTokenTimeoutBroadCast();
                } else {
                    onError(TYPE_DATA_EXCEPTION, new Throwable(basicResult.getMessage()), response);
                }
            }
        } else if (result instanceof BasicListResult) {
            BasicListResult basicResult = (BasicListResult) result;
            if (basicResult.isOk()) {
                onSuccess(response, result);
                onSuccess(result);
            } else {
                if (basicResult.getCode() == -300) {
                    sendTokenTimeoutBroadCast();
                } else {
                    onError(TYPE_DATA_EXCEPTION, new Throwable(basicResult.getMessage()), response);
                }
            }
        } else if (result instanceof BasicPagedListResult) {
            BasicPagedListResult basicResult = (BasicPagedListResult) result;
            if (basicResult.isOk()) {
                onSuccess(response, result);
                onSuccess(result);
            } else {
                if (basicResult.getCode() == -300) {
                    sendTokenTimeoutBroadCast();
                } else {
                    onError(TYPE_DATA_EXCEPTION, new Throwable(basicResult.getMessage()), response);
                }
            }
        }
    }

    @Override
    public void onError(Response<T> response) {
        Throwable exception = response.getException();
        if (null == exception) {
            // With no exception, the cause passed is null, so the wrapped Throwable carries only
            // its message.
            onError(TYPE_CLIENT_EXCEPTION, new Throwable("未知异常!", exception), response);
        } else {
            if (exception instanceof ConnectException || exception instanceof UnknownHostException) {
                onError(TYPE_CONNECT_EXCEPTION, new Throwable("网络链接异常，请检查网络是否通畅!", exception), response);
            } else if (exception instanceof SocketTimeoutException) {
                onError(TYPE_CONNECT_EXCEPTION, new Throwable("请求超时，请检查网络是否通畅!", exception), response);
            } else if (exception instanceof HttpException) {
                // For HTTP errors, the status code from response.code() is formatted into the
                // message and the original exception is not attached as the cause; a 500 response,
                // for example, gives a message ending in (500).
                onError(TYPE_SERVER_EXCEPTION, new Throwable(String.format(Locale.getDefault(), "请求服务器时发生异常!异常码(%d)", response.code())), response);
            } else {
                onError(TYPE_CLIENT_EXCEPTION, new Throwable("客户端处理时发生了个异常!", exception), response);
            }
        }
        // onFinish runs after the typed onError hook, once per failed response.
        onFinish();
    }

    public void onError(int type, Throwable exception, Response<T> response) {

    }

    private void sendTokenTimeoutBroadCast() {
        // Posts an empty string tagged EventKeys.Token_Time_Out to subscribers of that tag;
        // onFinish follows because no other hook runs on this path.
        EventBus.getDefault().post("", EventKeys.Token_Time_Out);
        onFinish();
    }
}
