// Stand-in for OkHttpFinal (cn.finalteam.okhttpfinal), not served: its configuration, which callers leave at the defaults.
package cn.finalteam.okhttpfinal;

public final class OkHttpFinalConfiguration {
    private OkHttpFinalConfiguration() {
    }

    public static final class Builder {
        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration();
        }
    }
}
