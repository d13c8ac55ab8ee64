/*
 * Failure callback of the engine's start; LiveDetectEngine.fail always passes the stage name
 * config.
 */
package com.megvii.lv5;

/**
 * Told when the engine cannot start: the stage that failed, the code and the message.
 */
public interface LoadingListener {
    void onFailed(String type, int code, String errorMessage);
}
