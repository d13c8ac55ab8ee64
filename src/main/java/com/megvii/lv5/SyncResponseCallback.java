package com.megvii.lv5;

/**
 * Receives the response code and result string relayed by LiveDetectFacade.syncData.
 */
public interface SyncResponseCallback {
    void onResponse(int responseCode, String result);
}
