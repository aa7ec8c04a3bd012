package com.norberex.hd.api;

import java.util.List;

/**
 * The result envelope whose data is a list: {"code":0,"message":"...","data":[...]}.
 */
public class BasicListResult<T> {
    private int code;
    private String message;
    private List<T> data;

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

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
