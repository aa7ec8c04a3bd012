// Stand-in for the AMap location client (a device). startLocation() reports, posted on the main
// looper, the location the hd.location setting gives (see AMapLocation.fromSetting); unless the
// option asks for one location only, it reports again every interval until stopLocation() or
// onDestroy().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(AMapLocation.fromSetting());
            }
            if (started && !option.isOnceLocation() && option.getInterval() > 0) {
                handler.postDelayed(this, option.getInterval());
            } else {
                started = false;
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
