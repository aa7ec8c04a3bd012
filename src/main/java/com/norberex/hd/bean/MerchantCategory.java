/*
 * A category with an id, a name and an icon that crosses screens as a Parcelable. ParcelableBean's
 * reflection writes and reads its three fields, and it also implements Type.
 */
package com.norberex.hd.bean;

/**
 * A merchant category (trade) of the home screen.
 */
public class MerchantCategory extends ParcelableBean implements Type {

    private String id;
    private String name;
    private String icon;

    /**
     * Required by the Parcelable contract; it relies on the implicit no-argument constructor.
     */
    public static final Creator<MerchantCategory> CREATOR = creator(MerchantCategory.class);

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
