/*
 * Parcelable category data, also seen through the Type interface. The three-argument constructor
 * builds an entry in code in one step, and the empty one leaves the fields for the setters.
 */
package com.norberex.hd.bean;

/**
 * A commodity category; an empty id stands for all categories.
 */
public class CommodityType extends ParcelableBean implements Type {

    private String id;
    private String name;
    private String icon;

    public static final Creator<CommodityType> CREATOR = creator(CommodityType.class);

    public CommodityType() {
    }

    public CommodityType(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
