/*
 * Holds the price, stock and sales count of one spec combination of a commodity, as a plain bean
 * with no logic.
 */
package com.norberex.hd.bean;

/**
 * The price and stock of a commodity for one choice of specs.
 */
public class SpecedCommodity {

    private String id;
    private String goodsSpecId;
    private String goodsSpec;
    /**
     * Kept as one string beside goodsSpecId; the class doesn't split or check it.
     */
    private String specids;
    /**
     * The price as text; parse it before doing arithmetic.
     */
    private String amount;
    /**
     * Primitive counts read as 0 when never set, so a zero inventory and a missing one look the
     * same.
     */
    private int inventory;
    private int salenum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsSpecId() {
        return goodsSpecId;
    }

    public void setGoodsSpecId(String goodsSpecId) {
        this.goodsSpecId = goodsSpecId;
    }

    public String getGoodsSpec() {
        return goodsSpec;
    }

    public void setGoodsSpec(String goodsSpec) {
        this.goodsSpec = goodsSpec;
    }

    public String getSpecids() {
        return specids;
    }

    public void setSpecids(String specids) {
        this.specids = specids;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public int getSalenum() {
        return salenum;
    }

    public void setSalenum(int salenum) {
        this.salenum = salenum;
    }
}
