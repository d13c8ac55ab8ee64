/*
 * Two callback interfaces for JSON requests: success receives the parsed object, failure receives
 * the HTTP code and raw body.
 */
package com.megvii.lv5;

/**
 * Listeners of a JSON request: the parsed JSONObject, or the failure's code and body.
 */
public class HttpResult {

    public interface SuccessListener {
        void onSuccess(Object json);
    }

    public interface ErrorListener {
        void onError(int code, byte[] data);
    }
}
