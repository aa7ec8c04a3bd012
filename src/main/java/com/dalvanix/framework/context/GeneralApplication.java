package com.dalvanix.framework.context;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.litesuits.orm.LiteOrm;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base application: keeps the one instance, the base database, the image cache directory and the
 * list of running activities (in start order, the newest last).
 */
public class GeneralApplication extends Application {

    public static GeneralApplication instance;

    /**
     * 本地图片缓存目录
     */
    public String LOCAL_IMAGE_CACHE_PATH;

    private final LinkedList<Activity> activities = new LinkedList<>();
    private LiteOrm baseDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LOCAL_IMAGE_CACHE_PATH = new File(getCacheDir(), "images").getAbsolutePath();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * 基础数据库，首次使用时创建
     */
    public LiteOrm getBaseDatabase() {
        if (baseDatabase == null) {
            baseDatabase = LiteOrm.newSingleInstance(this, "base.db");
        }
        return baseDatabase;
    }

    /**
     * 查找指定类型的运行中Activity
     */
    public List<Activity> findActivity(Class<? extends Activity> type) {
        List<Activity> result = new ArrayList<>();
        for (Activity activity : activities) {
            if (type.isInstance(activity)) {
                result.add(activity);
            }
        }
        return result;
    }

    public boolean containActivity(Class<? extends Activity> type) {
        return !findActivity(type).isEmpty();
    }

    /**
     * 从最后打开的Activity开始依次关闭，直到指定的Activity；finishSelf为true时它也关闭
     */
    public void finishToActivityFromEnd(Activity activity, boolean finishSelf) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity running = activities.get(i);
            if (running == activity) {
                if (finishSelf) {
                    running.finish();
                }
                return;
            }
            running.finish();
        }
    }
}
