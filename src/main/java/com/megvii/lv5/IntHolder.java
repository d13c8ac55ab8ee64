/*
 * Mutable int box, starting at 0, that lets callers share one changing value.
 */
package com.megvii.lv5;

public class IntHolder {
    public int value;

    public IntHolder() {
    }
}
