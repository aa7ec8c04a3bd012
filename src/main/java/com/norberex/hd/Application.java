/*
 * Starts app-wide services when the process launches: push handling, logging, the HTTP helper,
 * default pull-to-refresh header and footer, and the Weex engine with a Glide image loader.
 * Incoming notifications are built by the message handler and are also posted on EventBus under
 * UMNewPush. A tapped notification launches the app only when no MainActivity is found. A handler
 * then checks every 500 ms until MainActivity exists and posts the message under UMNewPushClick. A
 * Weex image URL can name a local resource in a placeholder query parameter, which is shown while
 * Glide loads.
 */
package com.norberex.hd;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jiongbull.jlog.JLog;
import com.norberex.hd.activities.MainActivity;
import com.norberex.hd.api.RetrofitUtil;
import com.norberex.hd.common.EventKeys;
import com.norberex.hd.widgets.SimpleRefreshFooter;
import com.dalvanix.framework.context.GeneralApplication;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.util.List;

import okhttp3.HttpUrl;

import org.simple.eventbus.EventBus;

public class Application extends GeneralApplication {

    /**
     * Built with the no-argument constructor, so it runs posted work on the looper of the thread
     * that creates the Application; doPushDirect polls through it.
     */
    private Handler mHandler = new Handler();
    private UmengNotificationClickHandler mUmengNotificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void launchApp(Context context, UMessage uMessage) {
            // When findActivity gives an empty list, the default launch runs first. In every case
            // doPushDirect then waits for MainActivity before delivering the message, so a click
            // that starts the app is still handed on.
            List<Activity> activities = findActivity(MainActivity.class);
            if (activities.isEmpty()) {
                super.launchApp(context, uMessage);
            }
            doPushDirect(context, uMessage);

        }
    };

    /**
     * umeng消息实际处理
     */
    private UmengMessageHandler mUmengMessageHandler = new UmengMessageHandler() {
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            // Builds the notification from the message title and text, and uses the title again as
            // the ticker.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(msg.title);
            builder.setContentText(msg.text);
            builder.setTicker(msg.title);
            // Auto-cancel removes the notification once it is tapped.
            builder.setAutoCancel(true);
            return builder.build();
        }

        @Override
        public void dealWithNotificationMessage(Context context, UMessage uMessage) {
            // The superclass handles the message first, then the EventBus post lets any subscriber
            // tagged UMNewPush react to the same message.
            super.dealWithNotificationMessage(context, uMessage);
            EventBus.getDefault().post(uMessage, EventKeys.UMNewPush);
            JLog.v("推送", "收到推送!");

        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        PushAgent mPushAgent = PushAgent.getInstance(this);


        // Clicks go to mUmengNotificationClickHandler and incoming messages to
        // mUmengMessageHandler, both defined above, before the agent registers.
        mPushAgent.setNotificationClickHandler(mUmengNotificationClickHandler);
        mPushAgent.setMessageHandler(mUmengMessageHandler);
        mPushAgent.setDebugMode(false);
        PushAgent.getInstance(this).register(null);
        JLog.init(this, false);
        RetrofitUtil.init(this);

        // Any SmartRefreshLayout without its own header gets a MaterialHeader from this creator,
        // with the app's accent color first in its color scheme.
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {

                int color = getResources().getColor(R.color.colorAccent);
                MaterialHeader header = new MaterialHeader(Application.this);
                header.setColorSchemeColors(color, 0xFFFF4444, 0xFF669900, 0xFFAA66CC, 0xFFFF8800);
                return header;
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Footers are built with the Application as context, not the context passed in by
                // the layout.
                return new SimpleRefreshFooter(Application.this);
            }
        });

        // Every Weex image is loaded by Glide straight from its URL into the target view.
        InitConfig config = new InitConfig.Builder().setImgAdapter(new IWXImgLoaderAdapter() {
            @Override
            public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
                // HttpUrl.parse returns null for URLs that are not http or https, which carry no
                // placeholder.
                HttpUrl httpUrl = HttpUrl.parse(url);
                String placeholder = httpUrl == null ? null : httpUrl.queryParameter("placeholder");
                int placeholderId = 0;

                // For example, a URL ending in ?placeholder=bg_card looks up bg_card as a
                // drawable, then as a mipmap, then as a color. A missing or empty parameter keeps
                // the id at 0.
                if (!TextUtils.isEmpty(placeholder)) {
                    // getIdentifier returns 0 when nothing matches, so mipmap and then color are
                    // tried next.
                    placeholderId = getResources().getIdentifier(placeholder, "drawable", getPackageName());
                    if (placeholderId == 0) {
                        placeholderId = getResources().getIdentifier(placeholder, "mipmap", getPackageName());

                    }
                    if (placeholderId == 0) {
                        placeholderId = getResources().getIdentifier(placeholder, "color", getPackageName());
                    }
                }

                // Glide shows no placeholder for id 0.
                Glide.with(view.getContext()).load(url).placeholder(placeholderId).into(view);
            }
        }).build();
        // Weex starts with the config that holds the image adapter, so images requested by Weex go
        // through it.
        WXSDKEngine.initialize(this, config);


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed in attachBaseContext, which runs before onCreate, so classes in
        // secondary dex files can load by the time onCreate runs.
        MultiDex.install(this);
    }

    private void doPushDirect(final Context context, final UMessage uMessage) {


        // The first check runs 500 ms after the click.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (containActivity(MainActivity.class)) {
                    EventBus.getDefault().post(uMessage, EventKeys.UMNewPushClick);
                } else {
                    // The runnable re-posts itself with no limit until containActivity reports
                    // MainActivity. For example, if MainActivity appears at 1.2 s, the checks at
                    // 0.5 s and 1.0 s fail and the event is posted at 1.5 s.
                    mHandler.postDelayed(this, 500);
                }
            }
        }, 500);
    }
}
