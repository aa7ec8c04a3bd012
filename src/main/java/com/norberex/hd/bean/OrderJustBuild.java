package com.norberex.hd.bean;

/**
 * The order just confirmed, which the payment refers to.
 */
public class OrderJustBuild {

    /**
     * Not Parcelable. type is 0 when the source leaves it unset.
     */
    private String orderId;
    private int type;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
