// Stand-in for JVerification (cn.jiguang.verifysdk), sign-in service not rebuilt: answer of init.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T result);
}
