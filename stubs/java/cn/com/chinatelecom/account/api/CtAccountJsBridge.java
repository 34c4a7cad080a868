// Stand-in for China Telecom's account SDK (cn.com.chinatelecom.account.api), sign-in service not rebuilt: its handler only logs.
package cn.com.chinatelecom.account.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class CtAccountJsBridge {
    public static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d("CtAccountJsBridge", "message " + msg.what + ": " + msg.obj);
        }
    };
}
