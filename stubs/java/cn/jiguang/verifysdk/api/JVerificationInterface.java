// Stand-in for JVerification (cn.jiguang.verifysdk), sign-in service not rebuilt: never authenticates; every call answers failure on the main thread.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class JVerificationInterface {
    private static final int UNAVAILABLE = 6001;
    private static final String MESSAGE = "一键登录不可用";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private JVerificationInterface() {
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Each call here posts failure code 6001, unlike the real SDK, which can report success (8000
     * from init).
     */
    public static void init(Context context, RequestCallback<String> callback) {
        MAIN.post(() -> callback.onResult(UNAVAILABLE, MESSAGE));
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        MAIN.post(() -> listener.onResult(UNAVAILABLE, MESSAGE));
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        MAIN.post(() -> listener.onResult(UNAVAILABLE, MESSAGE, ""));
    }
}
