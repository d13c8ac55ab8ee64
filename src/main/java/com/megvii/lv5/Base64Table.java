/*
 * Holds one shared decoder whose table has a slot for each of the 256 byte values; the constructor
 * sets every slot to -1.
 */
package com.megvii.lv5;

import java.util.Arrays;

/**
 * Decoder table of FaceRequestHelper's inline Base64 reader. The bundled risk configuration it
 * reads is hidden, so this table holds no working alphabet: every character maps to -1
 * (skippable), the read yields no bytes and the request goes on without that configuration.
 */
public class Base64Table {
    public static final int flags = 0;
    public static final Base64Table decoder = new Base64Table();

    public final int[] table = new int[256];

    public Base64Table() {
        Arrays.fill(table, -1);
    }
}
