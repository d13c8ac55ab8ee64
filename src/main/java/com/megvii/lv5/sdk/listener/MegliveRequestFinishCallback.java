/*
 * Takes back the answer text of a request the app carried.
 */
package com.megvii.lv5.sdk.listener;

public interface MegliveRequestFinishCallback {
    void onFinish(String data);
}
