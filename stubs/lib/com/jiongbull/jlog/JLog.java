// Replacement for the unserved library JLog (com.jiongbull.jlog), written for this app's calls: logs
// to android.util.Log while debug output is on; without a tag, the calling class's name is the tag.
package com.jiongbull.jlog;

import android.content.Context;
import android.util.Log;

public final class JLog {
    private static boolean debug;

    private JLog() {
    }

    public static void init(Context context, boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) Log.d(callerTag(), msg);
    }

    public static void v(String tag, String msg) {
        if (debug) Log.v(tag, msg);
    }

    public static void e(Throwable throwable) {
        if (debug) Log.e(callerTag(), Log.getStackTraceString(throwable));
    }

    private static String callerTag() {
        String name = new Throwable().getStackTrace()[2].getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
