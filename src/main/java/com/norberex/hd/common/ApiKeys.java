/*
 * Holds the WeChat app ID and secret as shared string constants.
 */
package com.norberex.hd.common;

public class ApiKeys {
    // 微信 APIKey
    public static final String WX_API_KEY = "YOUR_WX_APP_ID";


    public static final String WX_API_SECRET_KEY = "YOUR_WX_API_SECRET";
}
