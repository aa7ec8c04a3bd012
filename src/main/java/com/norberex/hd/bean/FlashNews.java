/*
 * Plain data of one flash news item: title, subtitle and cover image to show, jumpWay and
 * jumpValue to decide what a tap opens, and detailUrl alongside. Unlike Banner, it implements no
 * interface and is not Parcelable.
 */
package com.norberex.hd.bean;

/**
 * A flash news item of the mall; jumpWay and jumpValue as for Banner.
 */
public class FlashNews {

    private String title;
    private String subTitle;
    private String coverImage;
    /**
     * A missing jumpWay reads 0, which matches none of Banner's listed values.
     */
    private int jumpWay;
    private String jumpValue;
    private String detailUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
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
}
