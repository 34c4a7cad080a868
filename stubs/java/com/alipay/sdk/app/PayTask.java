// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android), billing not rebuilt: the served SDK can't pay in
// the host (its 3 s duplicate guard on SystemClock refuses every call there; past it, it calls Alipay's servers). Answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Opens no cashier: the answer is always 6001 (user cancelled), so the order stays unpaid. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
