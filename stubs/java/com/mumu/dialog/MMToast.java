// Stand-in for com.mumu.dialog (MMToast), not served: a plain android.widget.Toast with the message.
package com.mumu.dialog;

import android.content.Context;
import android.widget.Toast;

public class MMToast {
    private final Toast toast;

    private MMToast(Toast toast) {
        this.toast = toast;
    }

    public void show() {
        toast.show();
    }

    public void cancel() {
        toast.cancel();
    }

    public static class Builder {
        private final Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** The success/failure style isn't drawn; the toast shows the message only. */
        public Builder setSuccess(boolean success) {
            return this;
        }

        public MMToast create() {
            return new MMToast(Toast.makeText(context, message, Toast.LENGTH_SHORT));
        }
    }
}
