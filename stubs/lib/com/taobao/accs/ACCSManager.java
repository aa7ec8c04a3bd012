// Stand-in for the ACCS push channel manager: only its static mContext is used by the app. The
// real one is set by the push service when it starts; here PushAgent.getInstance sets it to the
// application context.
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {
    public static Context mContext;
}
