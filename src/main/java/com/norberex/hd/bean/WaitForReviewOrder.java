package com.norberex.hd.bean;

/**
 * A mall order awaiting review.
 */
public class WaitForReviewOrder extends Order {

    public static final Creator<WaitForReviewOrder> CREATOR = creator(WaitForReviewOrder.class);

    /**
     * Gives this order the status of the order list and returns it.
     */
    public Order toOrder(int status) {
        // Changes and returns this same object rather than a copy, and it stays a
        // WaitForReviewOrder.
        setStatus(status);
        return this;
    }
}
