// Stand-in for the cashier library (com.pay.paytypelibrary), billing service not rebuilt: opens no cashier, pays nothing.
package com.pay.paytypelibrary;

import android.app.Activity;
import android.util.Log;

public final class PayUtil {
    private PayUtil() {
    }

    public static void CashierPay(Activity activity, String orderJson) {
        Log.d("PayUtil", "cashier not available, order left unpaid: " + orderJson);
    }
}
