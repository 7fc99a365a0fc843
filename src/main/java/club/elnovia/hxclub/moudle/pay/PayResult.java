/*
 * Pulls the resultStatus entry out of a raw payment result map.
 */
package club.elnovia.hxclub.moudle.pay;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus为9000代表支付成功
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        // Stays null when the map has no such key.
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
