package com.norberex.hd.api;

/**
 * What every answer of the server carries beside its data: {"code":0,"message":"..."}; code 0 means
 * success. BasicResult, BasicListResult and BasicPagedListResult add their own typed data.
 */
public abstract class ResultEnvelope {
    private int code;
    private String message;

    /**
     * Any non-zero code, positive or negative, is a failure. A code never set stays 0 and reads as
     * success.
     */
    public boolean isOk() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
