// Stand-in for the Umeng share action. There is no WeChat here: share() tells the listener
// onStart, then (posted on the main looper) the outcome held in the static `outcome` setting,
// SUCCESS unless a test sets ERROR or CANCEL. open() shows no share panel and shares to the first
// platform of the display list. The last action shared stays readable in `last`.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    public enum Outcome { SUCCESS, ERROR, CANCEL }

    /** The result every share reports; only a test changes it. */
    public static Outcome outcome = Outcome.SUCCESS;
    /** The last action shared, for a test to inspect. */
    public static ShareAction last;

    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        if (displayList.length > 0) {
            platform = displayList[0];
        }
        share();
    }

    public void share() {
        last = this;
        // Without a listener this stub does nothing more, unlike the real action, which still
        // shares.
        if (listener == null) {
            return;
        }
        final SHARE_MEDIA target = platform;
        final Outcome result = outcome;
        listener.onStart(target);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == Outcome.SUCCESS) {
                    listener.onResult(target);
                } else if (result == Outcome.CANCEL) {
                    listener.onCancel(target);
                } else {
                    listener.onError(target, new Exception("share failed"));
                }
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public UMWeb getMedia() {
        return media;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public SHARE_MEDIA[] getDisplayList() {
        return displayList;
    }
}
