/*
 * Serializable holder for a time-limited sale payload: the server's current time, the activity end
 * time and the commodities on offer, each exposed through a plain getter and setter.
 */
package com.norberex.hd.api.response;

import com.norberex.hd.bean.Commodity;

import java.io.Serializable;
import java.util.List;

public class MallTimeLimitResponse implements Serializable {
    private long sysTime;
    private long activityEndTime;
    /**
     * Null until it is set or filled by deserialization; the two long times default to 0.
     */
    private List<Commodity> goodsList;

    public List<Commodity> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<Commodity> goodsList) {
        this.goodsList = goodsList;
    }

    public long getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(long activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public long getSysTime() {
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }
}
