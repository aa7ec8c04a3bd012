// Stand-in for the Alipay SDK's pay task (a payment service). The served SDK's payV2 goes to
// Alipay's gateway over the network, which no run here may reach, so this one answers at once
// with the resultStatus held in the static `outcome`: "6001" (the user left unpaid) unless a
// test sets another, such as "9000" (paid). The order string of the last call stays in `last`.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The resultStatus every payment answers; only a test changes it. */
    public static volatile String outcome = "6001";
    /** The order string handed to the last payV2, for a test to inspect. */
    public static volatile String last;

    public PayTask(Activity activity) {
    }

    /**
     * showPayLoading is ignored here; the SDK shows a loading view.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        last = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", outcome);
        result.put("result", "");
        result.put("memo", outcome.equals("9000") ? "" : "未支付");
        return result;
    }
}
