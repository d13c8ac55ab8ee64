/*
 * Pairs a parsed answer with its cache entry. The nested listeners split the outcome into a typed
 * success and a failure that carries the HTTP code and the raw body.
 */
package com.megvii.lv5;

/**
 * A parsed answer and the cache entry of its headers.
 */
public class RequestResult<T> {

    public interface SuccessListener<T> {
        void onSuccess(T response);
    }

    public interface FailureListener {
        void onFailure(int code, byte[] data);
    }

    public final T result;
    public final ResponseCache.Entry cacheEntry;

    public RequestResult(T result, ResponseCache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
    }
}
