/*
 * Keeps the current location, the city picked by hand and default coordinates as one in-memory
 * object shared through get(). On its first call get() loads the first stored Location row; if
 * there is none, it falls back to a new object with the field defaults without saving it. save()
 * deletes every stored Location and stores this one, so this method leaves one row, and makes it
 * the shared instance. The setters return this so that changes can be chained before save().
 */
package com.norberex.hd.bean;

import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Ignore;
import com.dalvanix.framework.context.GeneralApplication;

import java.util.ArrayList;

public class Location {

    public static Location get() {
        if (instance == null) {
            ArrayList<Location> users = GeneralApplication.instance.getBaseDatabase().query(Location.class);
            if (users != null && !users.isEmpty()) {
                instance = users.get(0);
            }
        }
        if (instance == null) {
            instance = new Location();
        }
        return instance;
    }

    @Ignore
    private static Location instance;

    /**
     * Stays 0 because nothing here changes it, so each saved row has id 0.
     */
    private int id = 0;

    /**
     * 定位城市
     */
    private String locationCity = "成都";
    /**
     * 定位区域
     */
    private String locationArea = "";
    /**
     * 选择的城市
     */
    private String selectedCity = "";
    /**
     * 纬度
     */
    private double locationLatitude = 30.551469;
    /**
     * 经度
     */
    private double locationLongitude = 104.063350;

    public void save() {
        // Clearing the table first means get() after a restart always reads back the last saved
        // location as row 0.
        GeneralApplication.instance.getBaseDatabase().deleteAll(Location.class);
        GeneralApplication.instance.getBaseDatabase().save(this);
        instance = this;
    }

    public String getCity() {
        // A non-empty selectedCity overrides the located city; with an empty selection the located
        // city is returned.
        return TextUtils.isEmpty(selectedCity) ? locationCity : selectedCity;
    }

    public String getSearchCity() {
        String city = getCity();
        if (!TextUtils.isEmpty(city)) {
            // Keeps the first two characters, so a four-character name yields its two-character
            // prefix; a non-empty name of one character makes substring throw
            // StringIndexOutOfBoundsException.
            city = city.substring(0, 2);
        }
        return city;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public Location setLocationCity(String locationCity) {
        this.locationCity = locationCity;
        return this;
    }

    public String getLocationArea() {
        return locationArea;
    }

    public Location setLocationArea(String locationArea) {
        this.locationArea = locationArea;
        return this;
    }

    public String getSelectedCity() {
        return selectedCity;
    }

    public Location setSelectedCity(String selectedCity) {
        this.selectedCity = selectedCity;
        return this;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public String getLocationLatitudeString() {
        return String.valueOf(locationLatitude);
    }

    public Location setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
        return this;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    public String getLocationLongitudeString() {
        return String.valueOf(locationLongitude);
    }

    public Location setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
        return this;
    }

}
