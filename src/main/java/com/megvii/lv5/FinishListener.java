/*
 * Single-method callback that receives a String image through onFinish.
 */
package com.megvii.lv5;

public interface FinishListener {
    void onFinish(String image);
}
