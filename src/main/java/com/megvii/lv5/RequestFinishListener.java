/*
 * One-method callback that receives the server's answer as text rather than bytes.
 */
package com.megvii.lv5;

/**
 * Receives the server's answer to the engine's config request.
 */
public interface RequestFinishListener {
    void onFinish(String data);
}
