/*
 * Shows a merchant, passed in the intent, on an AMap map as a fixed marker with its address below.
 * It also shows the user's own location, updated every 2000 ms. Each location update starts an
 * asynchronous driving-route search from the current position to the merchant. A successful result
 * replaces the previously drawn route and fits the camera to it. The navigation click hands the
 * merchant coordinates and address to any installed map app through a geo URI. Lifecycle callbacks
 * are forwarded to the MapView so the map follows the activity's state.
 */
package com.norberex.hd.activities;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.norberex.hd.BaseMvpActivity;
import com.norberex.hd.R;
import com.norberex.hd.bean.Merchant;
import com.norberex.hd.utils.LocationExchangeUtils;
import com.dalvanix.framework.common.StatusBarUtil;
import com.taobao.accs.ACCSManager;

import overlay.DrivingRouteOverlay;

public class MapForMerchantAddressActivity extends BaseMvpActivity {


    TextView mShopAddressTextView;
    // 地图控制器
    private AMap aMap;
    private Merchant data;
    private MapView mShopAddressMapView;
    /**
     * The merchant position is kept twice, as LatLng for the marker and camera and as LatLonPoint
     * for route searches.
     */
    private LatLng mchLatLng;

    private Marker marker;
    /**
     * Holds the route currently drawn, so the next search result can remove it before drawing its
     * own.
     */
    private DrivingRouteOverlay drivingRouteOverlay;
    private AMapLocationClient mAMapLocationClient;
    private LatLonPoint mchLatLonPoint;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (marker != null) {
            marker.remove();
            marker.destroy();
            marker = null;
        }

        if (mShopAddressMapView != null) {
            mShopAddressMapView.onDestroy();
            mShopAddressMapView = null;
        }
        if (mAMapLocationClient != null) {
            mAMapLocationClient.stopLocation();
            mAMapLocationClient.onDestroy();
            mAMapLocationClient = null;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view is assigned in onCreate; this and the other forwarding methods below rely
        // on that.
        mShopAddressMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mShopAddressMapView.onPause();

        // 暂停地图的绘制
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mShopAddressMapView.onSaveInstanceState(outState);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mShopAddressMapView.onLowMemory();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_address_in_map);
        StatusBarUtil.INSTANCE.setTransparent(this);

        mShopAddressMapView = findViewById(R.id.mShopAddressMapView);
        mShopAddressMapView.onCreate(savedInstanceState);// 此方法必须重写

        // The intent must carry a Merchant under "data"; without it, the coordinate reads below
        // fail.
        data = getIntent().getParcelableExtra("data");

        mchLatLng = new LatLng(data.getLatitudeFloat(), data.getLongitudeFloat());
        mchLatLonPoint = new LatLonPoint(data.getLatitudeFloat(), data.getLongitudeFloat());
        aMap = mShopAddressMapView.getMap();


        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Enabling my-location starts the position updates that feed the listener below.
        aMap.setMyLocationEnabled(true);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 定位蓝点显示模式
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);

        // Updates arrive about every 2000 ms, and each one triggers a new route search.
        myLocationStyle.interval(2000);


        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // The search starts from the reported position and ends at mchLatLonPoint.
                initNavigationWayLine(new LatLonPoint(location.getLatitude(), location.getLongitude()));
            }
        });

        MarkerOptions option = new MarkerOptions();
        option.title(data.getName()).position(mchLatLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_locate_maker))
                .draggable(false).setFlat(true);
        marker = aMap.addMarker(option);
        // changeLatLng moves the map center to the merchant without changing the zoom.
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(mchLatLng));

        mShopAddressTextView = findViewById(R.id.mShopAddressTextView);
        // The address shown here is the same one encoded into the geo URI by navigation.
        mShopAddressTextView.setText(data.getAddress());


    }

    private void initNavigationWayLine(LatLonPoint from) {


        // A new RouteSearch and listener are made on every call. Results of overlapping searches
        // all write to the shared drivingRouteOverlay field, so the last result to arrive is the
        // one left on the map.
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                // Only errorCode 1000 leads to drawing. Any other code is shown as its bare number
                // in a toast.
                if (errorCode == 1000) {
                    if (result != null && result.getPaths() != null) {
                        if (result.getPaths().size() > 0) {
                            // Only the first returned path is drawn. An empty path list shows
                            // nothing, and a null result or null path list shows the route-failure
                            // toast.
                            final DrivePath drivePath = result.getPaths()
                                    .get(0);
                            // The route of an earlier update is taken off before the new one.
                            if (drivingRouteOverlay != null) {
                                drivingRouteOverlay.removeFromMap();
                            }
                            drivingRouteOverlay = new DrivingRouteOverlay(
                                    ACCSManager.mContext, aMap, drivePath,
                                    result.getStartPos(),
                                    result.getTargetPos(), null);
                            drivingRouteOverlay.setNodeIconVisibility(false);// 设置节点
                            // marker
                            // 是否显示
                            drivingRouteOverlay.setIsColorfulline(true);// 是否用颜色展示交通拥堵情况
                            drivingRouteOverlay.removeFromMap();
                            drivingRouteOverlay.addToMap();
                            // The camera is refitted to the route on every update, so the view
                            // follows each new route about every 2 s.
                            drivingRouteOverlay.zoomToSpan();
                        } else if (result != null && result.getPaths() == null) {
                            toastOrSnack("未能规划出路线!", false);
                        }
                    } else {
                        toastOrSnack("未能规划出路线!", false);
                    }
                } else {
                    toastOrSnack(String.valueOf(errorCode), false);

                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }
        });


        // FromAndTo包含路径规划的起点和终点，fromAndTo(LatLonPoint start,
        // LatLonPoint to)
        //driveType - 驾车路径规划单一算路策略，此为高德算路策略常量。详见DRIVING_定义。有单一策略与多策略，与是否避开拥堵三项叠加带来的多种组合方式。 单一策略：Stragegy.DRIVING_SINGLE_DEFAULT
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from,
                mchLatLonPoint);
        // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
                fromAndTo, 0,

                null,
                null, "");


        // The result arrives later in onDriveRouteSearched, set up above.
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }


    /**
     * Takes a View so it can serve as a click handler; the view itself is not used.
     */
    public void onNavigationClick(View v) {
        navigation();
    }

    private void navigation() {

        // Starts from the merchant coordinates as stored in the intent data.
        LatLng locationLatLng = new LatLng(data.getLatitudeFloat(), data.getLongitudeFloat());
        try {
            locationLatLng = LocationExchangeUtils.transformFromGCJTOWGS(locationLatLng);
        } catch (Exception ignore) {
            // Any exception during conversion falls back to the unconverted merchant coordinates.
            locationLatLng = new LatLng(data.getLatitudeFloat(), data.getLongitudeFloat());
        }

        try {


            // The address is URL-encoded, so spaces, '&' or '#' in it stay part of the query.
            Uri mUri = Uri.parse(String.format("geo:%s,%s?q=%s", locationLatLng.latitude, locationLatLng.longitude, Uri.encode(data.getAddress())));
            // ACTION_VIEW with a geo URI is handled by whichever installed app accepts it. For
            // example, converted coordinates 31.2 and 121.4 with address "A & B" give
            // geo:31.2,121.4?q=A%20%26%20B.
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);

            // FLAG_ACTIVITY_NEW_TASK opens the map app in its own task.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        } catch (Exception e) {
            // Reached when startActivity fails, such as when no installed app handles geo URIs.
            toastOrSnack("地图打开失败,请确定已安装有地图软件?", false);
        }

    }


}
