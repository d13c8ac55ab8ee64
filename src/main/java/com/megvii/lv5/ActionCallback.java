/*
 * Single-method callback, onComplete, invoked with no arguments.
 */
package com.megvii.lv5;

public interface ActionCallback {
	void onComplete();
}
