// Stand-in for the Umeng share platform configuration: keeps the WeChat app id and secret the app
// registers; nothing here talks to WeChat.
package com.umeng.socialize;

public class PlatformConfig {
    public static String weixinId;
    public static String weixinSecret;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }
}
