/*
 * performDataSync receives outgoing data with a tag and a type and answers through
 * response.onResponse; onGetMegliveData receives raw bytes.
 */
package com.megvii.lv5.sdk.listener;

/**
 * The app's data-sync channel (result mode 5): the SDK hands it data to send and gets the answer
 * back through the response.
 */
public interface MegLiveDataSyncCallback {
    void performDataSync(String tag, int type, String data, MegLiveDataSyncResponse response);

    void onGetMegliveData(byte[] data);
}
