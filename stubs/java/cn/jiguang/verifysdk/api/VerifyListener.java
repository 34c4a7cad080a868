// Stand-in for JVerification (cn.jiguang.verifysdk), sign-in service not rebuilt: answer of loginAuth.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
