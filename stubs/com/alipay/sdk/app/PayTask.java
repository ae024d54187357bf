// Stand-in for Alipay's SDK (a billing service, not rebuilt): the cashier always answers unpaid,
// as a user who cancels (resultStatus 6001). It keeps the last order text where a run can read it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String lastOrderInfo;

    /**
     * The activity is ignored here; Alipay's PayTask uses it to open the cashier.
     */
    public PayTask(Activity activity) {
    }

    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "user cancelled (" + EnvUtils.getEnv() + ")");
        result.put("result", "");
        return result;
    }
}
