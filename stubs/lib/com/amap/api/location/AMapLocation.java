// Stand-in for the AMap location result. There is no location device here: fromSetting() builds
// the one location this stand-in knows, from the system property hd.location
// ("latitude,longitude,city,district", default a point in Chengdu, Jinjiang), with errorCode 0
// (success). The AMap location client and the map's my-location layer both report it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final String DEFAULT_LOCATION = "30.657,104.066,成都市,锦江区";
    public static final int LOCATION_TYPE_GPS = 1;

    private int errorCode;
    private int locationType;
    private String city;
    private String district;

    public AMapLocation(String provider) {
        super(provider);
    }

    /** The location the hd.location setting gives. */
    public static AMapLocation fromSetting() {
        String[] parts = System.getProperty("hd.location", DEFAULT_LOCATION).split(",");
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.city = parts.length > 2 ? parts[2].trim() : null;
        location.district = parts.length > 3 ? parts[3].trim() : null;
        location.locationType = LOCATION_TYPE_GPS;
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Always 0 here; the real client reports a nonzero code when locating fails.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String toStr() {
        return "latitude=" + getLatitude() + "#longitude=" + getLongitude() + "#city=" + city
                + "#district=" + district + "#errorCode=" + errorCode + "#locationType=" + locationType;
    }
}
