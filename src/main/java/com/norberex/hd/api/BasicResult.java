package com.norberex.hd.api;

/**
 * The server's result envelope: {"code":0,"message":"...","data":...}; code 0 means success.
 */
public class BasicResult<T> {
    private int code;
    private String message;
    private T data;

    public boolean isOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
