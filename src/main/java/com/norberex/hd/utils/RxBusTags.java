/*
 * Holds string tags for events posted over an RxBus, here only token expiry.
 */
package com.norberex.hd.utils;

public class RxBusTags {

    /**
     * 请求token过期
     */
    public static final String EVENT_REQUEST_TOKEN_TIME_OUT = "0";
}
