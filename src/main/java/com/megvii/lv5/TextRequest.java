/*
 * Request that turns the raw reply into UTF-8 text plus a cache entry in parseNetworkResponse,
 * then hands that text to a success listener in deliverResponse.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.volley.Request;

import java.io.UnsupportedEncodingException;

public class TextRequest extends Request {
    public final RequestResult.SuccessListener<String> listener;

    public TextRequest(int method, String url, RequestResult.SuccessListener<String> listener, RequestResult.FailureListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void deliverResponse(Object o) {
        String response = (String) o;
        RequestResult.SuccessListener<String> callback = this.listener;
        // A null listener drops the response with no error.
        if(callback != null) {
            callback.onSuccess(response);
        }

    }

    public RequestResult<String> parseNetworkResponse(RawResponse response) {
        String parsed;
        try {
            // UTF-8 is fixed here, whatever charset the response headers name. Java platforms must
            // support UTF-8, so the platform-default fallback is not expected to run.
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            parsed = new String(response.data);
        }

        // The cache entry is derived from the response, so the result carries both the text and
        // that entry.
        ResponseCache.Entry cacheEntry = HeaderParser.parseCacheEntry(response);
        return new RequestResult<>(parsed, cacheEntry);
    }
}
