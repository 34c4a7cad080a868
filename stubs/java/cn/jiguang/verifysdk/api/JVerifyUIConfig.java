// Stand-in for JVerification (cn.jiguang.verifysdk), sign-in service not rebuilt: the login page's look, which is never shown.
package cn.jiguang.verifysdk.api;

public final class JVerifyUIConfig {
    private JVerifyUIConfig() {
    }

    public static final class Builder {
        public Builder setPrivacyCheckboxSize(int size) {
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig();
        }
    }
}
