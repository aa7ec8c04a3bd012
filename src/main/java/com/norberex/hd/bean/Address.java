package com.norberex.hd.bean;

import android.text.TextUtils;

/**
 * A delivery address of the user; it travels to the edit screen as a Parcelable.
 */
public class Address extends ParcelableBean {

    private String id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String zone;
    private String address;
    private int defaultFlag;

    /**
     * Parcelable needs this exact public static field named CREATOR. creator(Address.class) builds
     * it.
     */
    public static final Creator<Address> CREATOR = creator(Address.class);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    /**
     * The whole address in one line; a city named like its province (a municipality) is not
     * repeated, as on the edit screen.
     */
    public String getAddressDetail() {
        // E.g. province "A", city "A", zone "Z", address "No. 1" gives "AZNo. 1", while city "B"
        // gives "ABZNo. 1". A null part shows as "null", and two null names count as equal.
        return (TextUtils.equals(province, city) ? province : province + city) + zone + address;
    }
}
