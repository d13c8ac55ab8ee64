/*
 * A one-method interface for an answer made of a numeric code and its text.
 */
package com.megvii.lv5;

/**
 * Callback carrying a response code and a result string.
 */
public interface CodeResultCallback {
    void onResponse(int responseCode, String result);
}
