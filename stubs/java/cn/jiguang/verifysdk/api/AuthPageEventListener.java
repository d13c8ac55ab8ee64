// Stand-in for JVerification's auth page events (see JVerificationInterface in this folder: the stand-in
// shows no auth page, so no events arrive).
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
