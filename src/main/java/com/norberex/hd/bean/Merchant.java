/*
 * Holds one merchant's listing data as plain fields and sends it between screens through
 * ParcelableBean's reflective parceling, so each stored field declared here is written and read
 * without code of its own. Coordinates are kept as strings and become numbers only through the two
 * float getters at the end.
 */
package com.norberex.hd.bean;

/**
 * A merchant; it travels to the detail and map screens as a Parcelable.
 */
public class Merchant extends ParcelableBean {

    private String code;
    private String name;
    private String pic;
    private String desc;
    private String trade;
    private String mchZone;
    private String address;
    private String distance;
    private String latitude;
    private String longitude;
    /**
     * Primitive, so it reads as 0 until set; a parcel carries it as a boxed Float and restores it
     * as a float.
     */
    private float commentScores;
    private String detailUrl;
    private int colllectFlag;
    private String colllectId;

    /**
     * ParcelableBean.creator builds instances reflectively, which needs the implicit no-argument
     * constructor. Adding a constructor with parameters and no empty one makes newInstance fail,
     * and unparceling then throws IllegalStateException.
     */
    public static final Creator<Merchant> CREATOR = creator(Merchant.class);

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    public String getMchZone() {
        return mchZone;
    }

    public void setMchZone(String mchZone) {
        this.mchZone = mchZone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public float getCommentScores() {
        return commentScores;
    }

    public void setCommentScores(float commentScores) {
        this.commentScores = commentScores;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public int getColllectFlag() {
        return colllectFlag;
    }

    public void setColllectFlag(int colllectFlag) {
        this.colllectFlag = colllectFlag;
    }

    public String getColllectId() {
        return colllectId;
    }

    public void setColllectId(String colllectId) {
        this.colllectId = colllectId;
    }

    public float getLatitudeFloat() {
        // Parses the stored text on each call. A null latitude throws NullPointerException and
        // non-numeric text throws NumberFormatException, so callers need a numeric value first.
        return Float.parseFloat(latitude);
    }

    public float getLongitudeFloat() {
        // Same rule as getLatitudeFloat, for longitude.
        return Float.parseFloat(longitude);
    }
}
