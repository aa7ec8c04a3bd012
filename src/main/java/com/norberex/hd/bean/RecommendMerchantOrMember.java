/*
 * Holds a name, a logo and a date, all as strings, for one entry the user recommended. It isn't
 * Parcelable and does no checks.
 */
package com.norberex.hd.bean;

/**
 * A merchant or member that the user recommended.
 */
public class RecommendMerchantOrMember {

    private String name;
    private String logo;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
