/*
 * Mutable int holder, starting at 0 unless given, that callers can share.
 */
package com.megvii.lv5;

public class IntBox {
    public int value;

    public IntBox() {
        this.value = 0;
    }

    public IntBox(int value) {
        this.value = value;
    }
}
