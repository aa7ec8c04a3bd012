// Stand-in for the Weex engine: initialize keeps the configuration; no Weex page
// is rendered in this app, so nothing else starts.
package com.taobao.weex;

import android.app.Application;

public class WXSDKEngine {
    private static InitConfig config;

    public static void initialize(Application application, InitConfig config) {
        WXSDKEngine.config = config;
    }

    public static InitConfig getInitConfig() {
        return config;
    }
}
