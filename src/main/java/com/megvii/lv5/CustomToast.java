/*
 * Toast subclass with one static instance slot that any caller can read or replace.
 */
package com.megvii.lv5;

import android.content.Context;
import android.widget.Toast;

public class CustomToast extends Toast {
    public static Toast instance;

    public CustomToast(Context context) {
        super(context);
    }
}
