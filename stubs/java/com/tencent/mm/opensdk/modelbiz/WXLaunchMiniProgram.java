// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), billing route not rebuilt: the mini program launch request.
package com.tencent.mm.opensdk.modelbiz;

public final class WXLaunchMiniProgram {
    private WXLaunchMiniProgram() {
    }

    public static final class Req {
        public static final int MINIPTOGRAM_TYPE_RELEASE = 0;
        public String userName;
        public String path;
        public int miniprogramType;
    }
}
