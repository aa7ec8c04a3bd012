package com.norberex.hd.bean;

/**
 * One record of recommendation earnings; type "1" is a transaction of the recommended person,
 * others a recommendation.
 */
public class RecommendEarnings extends Earnings {

    /**
     * Codes are strings, so compare them with equals, not ==. tranAmount is text as well.
     */
    private String type;
    private String targetPersonName;
    private String tranAmount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetPersonName() {
        return targetPersonName;
    }

    public void setTargetPersonName(String targetPersonName) {
        this.targetPersonName = targetPersonName;
    }

    public String getTranAmount() {
        return tranAmount;
    }

    public void setTranAmount(String tranAmount) {
        this.tranAmount = tranAmount;
    }
}
