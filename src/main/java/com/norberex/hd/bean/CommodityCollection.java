/*
 * Data of one collected commodity, seen by other code through the Collection interface, whose
 * getName is answered with goodsName. It keeps the record's id apart from goodsId. The price is a
 * string rather than a number, and the time is held both as text and as a long timestamp.
 */
package com.norberex.hd.bean;

/**
 * A collected commodity.
 */
public class CommodityCollection implements Collection {

    private String id;
    private String goodsId;
    private String goodsName;
    private String goodsPrice;
    private String image;
    private String detailUrl;
    private String time;
    private long timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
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

    /**
     * setGoodsName is the only way to change what Collection code gets as the name.
     */
    @Override
    public String getName() {
        return goodsName;
    }
}
