/*
 * Holds one collected merchant as a plain bean. Unlike Merchant it has no CREATOR, so it isn't
 * Parcelable.
 */
package com.norberex.hd.bean;

/**
 * A collected merchant.
 */
public class MerchantCollection implements Collection {

    private String id;
    /**
     * Kept separate from id. Equality isn't overridden, so two records holding the same codes are
     * still different objects.
     */
    private String mchCode;
    private String name;
    private String image;
    private String detailUrl;
    /**
     * The time is held twice, as text here and as a long below. Nothing keeps the two in step, so
     * setting one leaves the other unchanged.
     */
    private String time;
    private long timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMchCode() {
        return mchCode;
    }

    public void setMchCode(String mchCode) {
        this.mchCode = mchCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
