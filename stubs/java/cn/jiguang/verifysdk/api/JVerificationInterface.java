// Stand-in for the JVerification one-click sign-in service. It reaches no carrier and shows no real auth
// page: its answers come from the device state (which Robolectric lets a test set). init answers 8000 when
// the ConnectivityManager has a connected active network, else 8004. Verification is available when the
// SIM is ready and the line number is known. preLogin answers 7000 when available, else 7001. loginAuth
// answers at once, as if the user had confirmed on the auth page: 6000 with the token "jv-" + line number
// (the backend replacement maps it back to the phone number), else 6001. Callbacks run on the calling thread.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class JVerificationInterface {

    private static boolean debugMode;
    private static boolean networkMonitoring = true;
    private static JVerifyCollectControl collectControl;
    private static JVerifyUIConfig uiConfig;
    private static boolean initSuccess;
    private static boolean preLoginDone;

    private JVerificationInterface() {
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    public static void setCollectControl(Context context, JVerifyCollectControl control) {
        collectControl = control;
    }

    public static void enableNetworkMonitoringOptimizer(boolean enable) {
        networkMonitoring = enable;
    }

    public static void init(Context context, RequestCallback<String> callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        initSuccess = network != null && network.isConnected();
        if (initSuccess) {
            callback.onResult(8000, "init success");
        } else {
            callback.onResult(8004, "init failed: no network");
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /** True when the SIM is ready and its line number is known. */
    public static boolean checkVerifyEnable(Context context) {
        return !TextUtils.isEmpty(lineNumber(context));
    }

    public static void clearPreLoginCache() {
        preLoginDone = false;
    }

    /** The flag and the timeout are accepted; the answer comes at once. */
    public static void preLogin(boolean flag, Context context, int timeout, PreLoginListener listener) {
        preLoginDone = initSuccess && checkVerifyEnable(context);
        if (preLoginDone) {
            listener.onResult(7000, "preLogin success", operator(context));
        } else {
            listener.onResult(7001, "preLogin failed: verification not available", operator(context));
        }
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        String number = lineNumber(context);
        if (initSuccess && !TextUtils.isEmpty(number)) {
            listener.onResult(6000, "jv-" + number, operator(context), "loginAuth success");
        } else {
            String message = initSuccess ? "loginAuth failed: verification not available" : "loginAuth failed: not initialised";
            listener.onResult(6001, message, operator(context), message);
        }
    }

    /** There is no auth page to close; the callback, if any, is told so. */
    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(0, "dismissed");
        }
    }

    /** The line number of a ready SIM, or null. */
    private static String lineNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? tm.getLine1Number() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String operator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperatorName();
    }
}
