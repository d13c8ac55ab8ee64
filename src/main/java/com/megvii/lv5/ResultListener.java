/*
 * Callback receiving a biz token and a LivenessTypeResult through onResult.
 */
package com.megvii.lv5;

public interface ResultListener {
    void onResult(String bizToken, LivenessTypeResult rawResult);
}
