/*
 * Groups the cart items of one merchant under its code and name, along with a checked flag for the
 * whole group. The item list is created lazily by getCommodities or addCommodity, so neither
 * returns or works on null.
 */
package com.norberex.hd.bean;

import java.util.LinkedList;

public class ShoppingCar {

    private String mchCode;
    private String mchName;

    private LinkedList<CommodityInShoppingCar> commodities;

    private boolean checked = false;

    public String getMchCode() {
        return mchCode;
    }

    public void setMchCode(String mchCode) {
        this.mchCode = mchCode;
    }

    public String getMchName() {
        return mchName;
    }

    public void setMchName(String mchName) {
        this.mchName = mchName;
    }

    public LinkedList<CommodityInShoppingCar> getCommodities() {
        if (commodities == null) commodities = new LinkedList<>();
        return commodities;
    }

    public void setCommodities(LinkedList<CommodityInShoppingCar> commodities) {
        this.commodities = commodities;
    }

    /**
     * Appends in call order with no duplicate check, so adding the same item twice lists it twice.
     */
    public void addCommodity(CommodityInShoppingCar commodity) {
        if (commodities == null) commodities = new LinkedList<>();
        commodities.add(commodity);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
