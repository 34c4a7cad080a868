// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), not served: holds the OkHttpClient that HttpRequest uses.
package cn.finalteam.okhttpfinal;

import okhttp3.OkHttpClient;

public final class OkHttpFinal {
    private static final OkHttpFinal INSTANCE = new OkHttpFinal();
    private OkHttpClient client;

    private OkHttpFinal() {
    }

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public void init(OkHttpFinalConfiguration configuration) {
        client = new OkHttpClient();
    }

    OkHttpClient getOkHttpClient() {
        return client;
    }
}
