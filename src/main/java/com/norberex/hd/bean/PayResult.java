package com.norberex.hd.bean;

import java.util.Map;

/**
 * The result map that the Alipay SDK returns; resultStatus "9000" is paid, "6001" cancelled by
 * the user.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A key missing from the map leaves its field null. A null map throws NullPointerException.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
