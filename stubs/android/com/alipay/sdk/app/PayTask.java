// Stand-in for the Alipay SDK's PayTask (not served here), a plain billing stand-in: there is no
// Alipay app or account to pay with, so every order stays unpaid and the answer is the SDK's
// "order payment failed" status (4000), which PayManager reports as a failed payment.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Called off the main thread with the signed order string; answers the result map. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "无法完成支付");
        result.put("result", "");
        return result;
    }
}
