/*
 * Plain data of a brand: id, name, description and two image strings, coverImage and contentImage,
 * kept apart. CREATOR from ParcelableBean's helper lets Android rebuild it from a Parcel when it
 * is passed to another screen.
 */
package com.norberex.hd.bean;

/**
 * A brand of the mall; it travels to its commodity list as a Parcelable.
 */
public class Brand extends ParcelableBean {

    private String id;
    private String name;
    private String coverImage;
    private String contentImage;
    private String desc;

    /**
     * Public, static and named CREATOR, as Android's Parcelable lookup requires.
     */
    public static final Creator<Brand> CREATOR = creator(Brand.class);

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

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getContentImage() {
        return contentImage;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
