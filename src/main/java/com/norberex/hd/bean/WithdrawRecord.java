/*
 * Holds one withdrawal's amount and success time as text and its state as an int, with no logic.
 */
package com.norberex.hd.bean;

/**
 * A withdrawal; state 3 is paid out, 4 failed, others in progress.
 */
public class WithdrawRecord {

    private String withdrawAmout;
    private String successTime;
    /**
     * Reads as 0 when never set, which the class comment counts as in progress.
     */
    private int state;

    public String getWithdrawAmout() {
        return withdrawAmout;
    }

    public void setWithdrawAmout(String withdrawAmout) {
        this.withdrawAmout = withdrawAmout;
    }

    public String getSuccessTime() {
        return successTime;
    }

    public void setSuccessTime(String successTime) {
        this.successTime = successTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
