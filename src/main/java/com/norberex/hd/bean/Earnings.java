/*
 * Holds one record's amount and transaction time, both as strings rather than a number or a date.
 */
package com.norberex.hd.bean;

/**
 * One record of earnings.
 */
public class Earnings {

    private String amount;
    private String tranTime;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTranTime() {
        return tranTime;
    }

    public void setTranTime(String tranTime) {
        this.tranTime = tranTime;
    }
}
