// Stand-in for JVerification's one-click login callback (see JVerificationInterface in this folder):
// content is the login token on code 6000, else the failure message.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator, String message);
}
