// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), billing route not rebuilt: the served AAR fails JVM verification
// in the host. Its API reaches no WeChat app, so the order stays unpaid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI(appId);
    }
}
