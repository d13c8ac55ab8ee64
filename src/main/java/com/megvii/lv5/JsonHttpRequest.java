/*
 * A request with method code 1 (sent as a POST by NetworkClient) whose 2xx body is decoded with
 * the charset from the response headers, UTF-8 when none is given, and parsed into a JSONObject.
 * The constructor wraps the error listener in the base request's failure listener, so status and
 * transport failures reach onError with their code and body. deliverResponse hands the parsed
 * object to the success listener when one is set.
 */
package com.megvii.lv5;

import com.evvemex.lv5.sdk.volley.Request;

import org.json.JSONObject;

/**
 * A POST whose answer is a JSON object; unreadable JSON counts as a failure with the HTTP code.
 */
public class JsonHttpRequest extends Request<JSONObject> {
    public HttpResult.SuccessListener listener;
    public final HttpResult.ErrorListener errorListener;

    public JsonHttpRequest(String url, HttpResult.SuccessListener listener, final HttpResult.ErrorListener errorListener) {
        super(1, url, new RequestResult.FailureListener() {
            @Override
            public void onFailure(int code, byte[] data) {
                if (errorListener != null) {
                    errorListener.onError(code, data);
                }
            }
        });
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public RequestResult<JSONObject> parseNetworkResponse(RawResponse response) {
        try {
            JSONObject json = new JSONObject(new String(response.data, HeaderParser.parseCharset(response.headers, "UTF-8")));
            return new RequestResult<>(json, HeaderParser.parseCacheEntry(response));
        } catch (Exception e) {
            // Returning null makes NetworkHelper.add treat the answer as a failure and deliver its
            // status code and body to the error listener.
            return null;
        }
    }

    @Override
    public void deliverResponse(Object response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }
}
