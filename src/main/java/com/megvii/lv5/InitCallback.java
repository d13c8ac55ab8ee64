/*
 * Callback given the biz token, code and message when detector initialisation fails.
 */
package com.megvii.lv5;

/**
 * Told when the detector cannot be initialised.
 */
public interface InitCallback {
    void onInitFailed(String bizToken, int code, String message);
}
