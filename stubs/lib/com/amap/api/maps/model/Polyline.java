// Stand-in for an AMap line: one entry in the map stand-in's line list; remove() takes it off.
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> map;
    private final PolylineOptions options;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public void remove() {
        map.remove(this);
    }
}
