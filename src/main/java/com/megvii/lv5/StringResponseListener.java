/*
 * Passes a successful string response to the ResponseCallback's onResult, when one was given, and
 * then logs the response through LogUtil.debug.
 */
package com.megvii.lv5;

public class StringResponseListener implements RequestResult.SuccessListener<String> {
    public final ResponseCallback callback;

    public StringResponseListener(NetworkHelper helper, ResponseCallback callback) {
        this.callback = callback;
    }


    public void onSuccess(String response) {
        if (callback != null) {
            callback.onResult(response);
        }
        LogUtil.debug("response:",response);
    }
}
