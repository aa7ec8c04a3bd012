/*
 * Data of one banner page, read by the banner view through getBannerImageUrl, which returns
 * coverImage. Where a tap leads comes from jumpWay and jumpValue, and detailUrl is kept as a
 * separate field.
 */
package com.norberex.hd.bean;

import com.norberex.hd.utils.MyCBViewHolderCreator;

/**
 * A banner page; jumpWay tells what a tap opens (1 merchant, 2 commodity, 3 browser) and
 * jumpValue which one.
 */
public class Banner implements MyCBViewHolderCreator.ObjectBannerImageUrl {

    private String name;
    private String coverImage;
    /**
     * An int, so a banner without one reads 0, which is none of 1, 2 or 3.
     */
    private int jumpWay;
    private String jumpValue;
    private String detailUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public int getJumpWay() {
        return jumpWay;
    }

    public void setJumpWay(int jumpWay) {
        this.jumpWay = jumpWay;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    public void setJumpValue(String jumpValue) {
        this.jumpValue = jumpValue;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /**
     * The banner interface gets coverImage; this method uses none of the other fields.
     */
    @Override
    public String getBannerImageUrl() {
        return coverImage;
    }
}
