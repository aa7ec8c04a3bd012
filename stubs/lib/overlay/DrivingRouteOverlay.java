// Stand-in for the AMap sample driving route overlay. The real one draws the route on the map;
// here it hands the map stand-in a start marker, an end marker and one line through the start,
// the path's points and the end, and moves the camera over their span. Through points (the app
// passes none), the colourful-line and node-icon settings are kept out of the drawing.
package overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
    private static final int SPAN_PADDING = 50;

    private final AMap map;
    private final List<LatLng> points = new ArrayList<>();
    private final LatLng start;
    private final LatLng end;
    private Marker startMarker;
    private Marker endMarker;
    private Polyline line;
    private boolean colorfulLine;
    private boolean nodeIconVisible = true;

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start,
                               LatLonPoint end, List<LatLonPoint> throughPoints) {
        this.map = map;
        this.start = toLatLng(start);
        this.end = toLatLng(end);
        points.add(this.start);
        for (LatLonPoint point : path.getPolyline()) {
            points.add(toLatLng(point));
        }
        points.add(this.end);
    }

    public void setIsColorfulline(boolean colorfulLine) {
        this.colorfulLine = colorfulLine;
    }

    public void setNodeIconVisibility(boolean visible) {
        this.nodeIconVisible = visible;
    }

    public void addToMap() {
        startMarker = map.addMarker(new MarkerOptions().position(start).title("起点"));
        endMarker = map.addMarker(new MarkerOptions().position(end).title("终点"));
        line = map.addPolyline(new PolylineOptions().addAll(points));
    }

    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
            endMarker.remove();
            line.remove();
            startMarker = null;
            endMarker = null;
            line = null;
        }
    }

    public void zoomToSpan() {
        double south = Double.MAX_VALUE, west = Double.MAX_VALUE, north = -Double.MAX_VALUE, east = -Double.MAX_VALUE;
        for (LatLng point : points) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
        }
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds(new LatLng(south, west), new LatLng(north, east)), SPAN_PADDING));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
