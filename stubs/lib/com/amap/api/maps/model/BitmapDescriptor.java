// Stand-in for the AMap marker image: keeps the drawable resource it names.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    public BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
