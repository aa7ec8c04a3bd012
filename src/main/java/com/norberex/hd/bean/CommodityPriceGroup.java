/*
 * Parcelable data of one price group of a commodity, linked to the commodity by goodsId and to a
 * price by priceId. All four amounts are BigDecimal, so decimal prices stay exact, and each stays
 * null until set. CREATOR, made by ParcelableBean's helper, rebuilds it on the receiving screen.
 */
package com.norberex.hd.bean;

import java.math.BigDecimal;

/**
 * One group price of a commodity: type tells which two parts (cash, balance, expected or
 * consume amount) make up the price.
 */
public class CommodityPriceGroup extends ParcelableBean {

    private String id;
    private String goodsId;
    private String priceId;
    /**
     * A plain int; what each value combines is decided by the code that reads it.
     */
    private int type;
    /**
     * BigDecimal is immutable, so a caller given the stored object through the getter cannot
     * change it in place.
     */
    private BigDecimal cashAmount;
    private BigDecimal balanceAmount;
    private BigDecimal expectAmount;
    private BigDecimal consumeAmount;

    public static final Creator<CommodityPriceGroup> CREATOR = creator(CommodityPriceGroup.class);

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

    public String getPriceId() {
        return priceId;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BigDecimal getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

    public BigDecimal getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(BigDecimal balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public BigDecimal getExpectAmount() {
        return expectAmount;
    }

    public void setExpectAmount(BigDecimal expectAmount) {
        this.expectAmount = expectAmount;
    }

    public BigDecimal getConsumeAmount() {
        return consumeAmount;
    }

    public void setConsumeAmount(BigDecimal consumeAmount) {
        this.consumeAmount = consumeAmount;
    }
}
