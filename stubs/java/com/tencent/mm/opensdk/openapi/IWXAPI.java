// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), billing route not rebuilt: no WeChat app answers; requests are logged.
package com.tencent.mm.opensdk.openapi;

import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class IWXAPI {
    private final String appId;

    IWXAPI(String appId) {
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        Log.d("IWXAPI", "registerApp " + appId + ": WeChat not available");
        return false;
    }

    /** Returns false: the mini program is not opened, nothing is paid. */
    public boolean sendReq(WXLaunchMiniProgram.Req req) {
        Log.d("IWXAPI", "sendReq " + appId + " " + req.userName + " " + req.path + " type " + req.miniprogramType + ": WeChat not available");
        return false;
    }
}
