/*
 * Converts an AMap LatLng from GCJ-02 to WGS-84. It computes the GCJ-02 offset with two
 * polynomial-and-sine series, turns the offset into degrees using the ellipsoid's radii of
 * curvature, and subtracts it. Points outside a latitude-longitude box skip the conversion.
 */
package com.norberex.hd.utils;

import com.amap.api.maps.model.LatLng;

/**
 * Coordinate conversion between the GCJ-02 system the AMap maps use and WGS-84 (GPS).
 */
public class LocationExchangeUtils {

    /**
     * 克拉索夫斯基椭球长半轴
     */
    private static final double A = 6378245.0;
    /**
     * 椭球第一偏心率的平方
     */
    private static final double EE = 0.00669342162296594323;

    /**
     * GCJ-02 -> WGS-84: takes off the offset that GCJ-02 adds at this point; outside China the
     * two systems agree and the input is returned.
     */
    public static LatLng transformFromGCJTOWGS(LatLng latLng) {
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        if (outOfChina(latitude, longitude)) {
            return latLng;
        }
        // Both series take the point shifted by 105 degrees of longitude and 35 of latitude. For
        // example, latitude 39.9 and longitude 116.4 give x = 11.4 and y = 4.9. The offset is
        // computed at the given point itself.
        double offsetLatitude = transformLatitude(longitude - 105.0, latitude - 35.0);
        double offsetLongitude = transformLongitude(longitude - 105.0, latitude - 35.0);
        double radLatitude = latitude / 180.0 * Math.PI;
        double magic = Math.sin(radLatitude);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the offsets into degrees. For latitude the divisor is π times the meridian radius
        // of curvature A(1 − EE)/(1 − EE·sin²φ)^1.5. For longitude it is π times the parallel's
        // radius N·cos φ, where N = A/√(1 − EE·sin²φ).
        offsetLatitude = (offsetLatitude * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        offsetLongitude = (offsetLongitude * 180.0) / (A / sqrtMagic * Math.cos(radLatitude) * Math.PI);
        return new LatLng(latitude - offsetLatitude, longitude - offsetLongitude);
    }

    private static boolean outOfChina(double latitude, double longitude) {
        // A rectangle, not a border: for example, latitude 39.9 and longitude 116.4 lie inside it
        // and are converted.
        return longitude < 72.004 || longitude > 137.8347 || latitude < 0.8293 || latitude > 55.8271;
    }

    private static double transformLatitude(double x, double y) {
        double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        result += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return result;
    }

    private static double transformLongitude(double x, double y) {
        double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        result += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return result;
    }
}
