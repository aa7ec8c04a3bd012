// Stand-in for the AMap map controller (a renderer): nothing is drawn; it keeps the markers,
// lines and camera the code hands it, readable through getMarkers(), getPolylines(),
// getCameraTarget() and getCameraBounds(). With my-location enabled it reports, posted on the main
// looper, the location the hd.location setting gives (AMapLocation.fromSetting) to the
// OnMyLocationChangeListener: once for the my-location types SHOW and LOCATE, otherwise every
// style interval until my-location is disabled or the MapView is destroyed.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng cameraTarget;
    private LatLngBounds cameraBounds;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private final Runnable reportMyLocation = new Runnable() {
        @Override
        public void run() {
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(AMapLocation.fromSetting());
            }
            int type = myLocationStyle.getMyLocationType();
            if (myLocationEnabled && type != MyLocationStyle.LOCATION_TYPE_SHOW
                    && type != MyLocationStyle.LOCATION_TYPE_LOCATE) {
                handler.postDelayed(this, myLocationStyle.getInterval());
            }
        }
    };

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Moves at once, with no animation over time, unlike the real map.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraBounds = update.bounds;
    }

    public void setMyLocationEnabled(boolean enabled) {
        handler.removeCallbacks(reportMyLocation);
        myLocationEnabled = enabled;
        if (enabled) {
            handler.post(reportMyLocation);
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Called by MapView.onDestroy: stops my-location reports. */
    void destroy() {
        setMyLocationEnabled(false);
    }
}
