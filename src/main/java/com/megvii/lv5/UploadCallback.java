/*
 * Two-way outcome of UploadManager.upload. A failure has code 200 when the server answered with
 * another result_code.
 */
package com.megvii.lv5;

/**
 * Outcome of an upload: the server's answer, or the HTTP code (-1 without an answer) and body.
 */
public interface UploadCallback {
    void onSuccess(String response);

    void onFailure(int code, byte[] response);
}
