// Stand-in for com.mumu.dialog (MMAlertDialog), not served: a two-button android.app.AlertDialog.
package com.mumu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class MMAlertDialog {
    private MMAlertDialog() {
    }

    public static AlertDialog showDialog(Context context, String title, String msg, String negativeText,
                                         String positiveText, boolean cancelable,
                                         DialogInterface.OnClickListener negative,
                                         DialogInterface.OnClickListener positive) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(negativeText, negative)
                .setPositiveButton(positiveText, positive)
                .setCancelable(cancelable)
                .show();
    }
}
