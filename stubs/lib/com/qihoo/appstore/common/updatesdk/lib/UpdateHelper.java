// Stand-in for the Qihoo app-store update checker: there is no app store here, so every check
// finds no update and nothing is shown or downloaded.
package com.qihoo.appstore.common.updatesdk.lib;

import android.content.Context;

public class UpdateHelper {
    private static final UpdateHelper instance = new UpdateHelper();

    public static UpdateHelper getInstance() {
        return instance;
    }

    public void init(Context context, int themeColor) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    /** Checks for a newer version of the package: the stand-in always finds none. */
    public void autoUpdate(String packageName, boolean silent, long interval) {
    }
}
