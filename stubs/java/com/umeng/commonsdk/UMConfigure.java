// Stand-in for UMeng's analytics SDK (com.umeng.umsdk:common): the served AAR's classes lack stackmap frames and fail
// JVM verification in the Robolectric host, and an analytics service is not rebuilt here. It only logs.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
        Log.d("UMConfigure", "preInit " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init " + channel);
    }
}
