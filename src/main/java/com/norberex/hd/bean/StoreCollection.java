/*
 * Fills the Collection view with no data: each string getter returns null and the timestamp
 * returns 0.
 */
package com.norberex.hd.bean;

public class StoreCollection implements Collection {

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getTime() {
        return null;
    }

    @Override
    public String getImage() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public long getTimestamp() {
        // Callers sorting by timestamp will see every store collection at 0.
        return 0;
    }
}
