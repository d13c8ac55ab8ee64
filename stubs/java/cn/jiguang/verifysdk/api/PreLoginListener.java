// Stand-in for JVerification's pre-login callback (see JVerificationInterface in this folder).
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String message, String operator);
}
