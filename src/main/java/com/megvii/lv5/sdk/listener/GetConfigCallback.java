/*
 * There is one callback per config request, and the answer goes back through callback.onFinish
 * rather than as a return value.
 */
package com.megvii.lv5.sdk.listener;

/**
 * Private detection: the host app sends the SDK's config request (requestData, the body of the
 * config call) to its server and hands the answer back through the finish callback.
 */
public interface GetConfigCallback {
    void onGetConfig(String requestData, MegliveRequestFinishCallback callback);
}
