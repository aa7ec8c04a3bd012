// Stand-in for the Umeng push agent. There is no push service here: a test or the start program
// hands a message in through deliver(UMessage) (a received message) or click(UMessage) (a tap on
// its notification), and the agent calls the handlers the app set, as the service would.
// register() makes a device token (kept in SharedPreferences) that getRegistrationId() returns.
// getInstance also sets ACCSManager.mContext to the application context, which the real push
// service sets when it starts.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.taobao.accs.ACCSManager;
import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private boolean debugMode;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per process (a new one when the application object changes, as between Robolectric tests). */
    public static synchronized PushAgent getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new PushAgent(application);
        }
        ACCSManager.mContext = application;
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    public void register(final IUmengRegisterCallback callback) {
        SharedPreferences preferences = preferences();
        String token = preferences.getString("registration_id", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("registration_id", token).apply();
        }
        final String deviceToken = token;
        // This stub never calls onFailure, unlike the real agent, which reports a failed
        // registration there.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(deviceToken);
                }
            });
        }
    }

    /** The device token made by register(), or "" before registration. */
    public String getRegistrationId() {
        return preferences().getString("registration_id", "");
    }

    /** Test/start-program entry: a push message arrives; the message handler shows it. */
    public static void deliver(UMessage message) {
        PushAgent agent = current();
        agent.messageHandler.dealWithNotificationMessage(agent.context, message);
    }

    /** Test/start-program entry: the user taps the notification of a message. */
    public static void click(UMessage message) {
        PushAgent agent = current();
        agent.notificationClickHandler.launchApp(agent.context, message);
    }

    private static synchronized PushAgent current() {
        if (instance == null) {
            throw new IllegalStateException("PushAgent.getInstance has not been called");
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }
}
