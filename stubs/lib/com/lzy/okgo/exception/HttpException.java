// Replacement for the unserved library OkGo (com.lzy.okgo), written for this app's calls: the error of
// an answer whose HTTP code is not 2xx.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {
    private final int code;

    public HttpException(okhttp3.Response response) {
        super("HTTP " + response.code() + " " + response.message());
        code = response.code();
    }

    public int code() {
        return code;
    }
}
