// Stand-in for the AMap marker image factory: the image is kept by resource id, nothing is drawn.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
