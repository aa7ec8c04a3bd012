package com.norberex.hd.api;

/**
 * The server's result envelope: {"code":0,"message":"...","data":...}; code 0 means success.
 */
public class BasicResult<T> extends ResultEnvelope {
    /**
     * Typed by the caller's T; check isOk() before relying on it.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
