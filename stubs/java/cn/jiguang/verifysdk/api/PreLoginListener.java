// Stand-in for JVerification (cn.jiguang.verifysdk), sign-in service not rebuilt: answer of preLogin.
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
