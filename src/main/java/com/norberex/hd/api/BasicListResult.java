package com.norberex.hd.api;

import java.util.List;

/**
 * The result envelope whose data is a list: {"code":0,"message":"...","data":[...]}.
 */
public class BasicListResult<T> extends ResultEnvelope {
    /**
     * Stays null if nothing sets it.
     */
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
