/*
 * Callback for a request's outcome: a text result, or a code with raw bytes.
 */
package com.megvii.lv5;

public interface ResponseCallback {

    void onResult(String result);

    void onData(int code, byte[] data);
}
