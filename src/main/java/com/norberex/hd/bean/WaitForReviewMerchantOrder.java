package com.norberex.hd.bean;

/**
 * A merchant (offline) order awaiting review; its id is the one to review.
 */
public class WaitForReviewMerchantOrder extends Order {

    private String consumeTime;

    /**
     * Its own CREATOR keeps the type after unparceling. consumeTime is written after all of
     * Order's fields.
     */
    public static final Creator<WaitForReviewMerchantOrder> CREATOR = creator(WaitForReviewMerchantOrder.class);

    public String getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
    }
}
