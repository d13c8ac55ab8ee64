/*
 * One call per delta. The answer returns through the SyncResponseCallback.
 */
package com.megvii.lv5;

/**
 * Hands a Base64 delta to the app's data-sync callback (result mode 5).
 */
public interface DataSyncClient {
    void syncData(String bizToken, int type, String data, SyncResponseCallback callback);
}
