// Stand-in for JVerification's result callback (see JVerificationInterface in this folder).
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T message);
}
