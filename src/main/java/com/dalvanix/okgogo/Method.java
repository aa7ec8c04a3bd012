package com.dalvanix.okgogo;

/**
 * Method定义HTTP请求的方式
 */
public enum Method {
    /**
     * toString returns the verb string; ServiceBuilder compares the constants themselves.
     */
    GET("GET"),
    POST("POST");

    private String method = "";

    Method(String method) {
        this.method = method;
    }

    @Override
    public String toString() {
        return this.method;
    }
}
