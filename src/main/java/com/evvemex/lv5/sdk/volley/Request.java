/*
 * Subclasses supply parsing and delivery, while this base builds a form body from params, gives
 * the default headers and content type, and routes failures to the listener. Cancelling sets a
 * volatile flag and drops the listener, so deliverError reports nothing afterwards on any thread.
 */
package com.evvemex.lv5.sdk.volley;

import com.megvii.lv5.RawResponse;
import com.megvii.lv5.RequestResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request of the SDK, run by NetworkHelper: method (0 GET, 1 POST), url, form params or
 * a body (getBody) of a content type (getBodyContentType), headers, and a timeout.
 * parseNetworkResponse parses a 2xx answer, deliverResponse delivers the parsed value;
 * failureListener hears failures. cancel(): nothing is delivered after.
 */
public abstract class Request<T> {
    public final int method;
    public final String url;
    public RequestResult.FailureListener failureListener;
    public Map<String, String> params = new HashMap<>();
    /**
     * Ten seconds unless a caller changes it.
     */
    public int timeoutMs = 10000;
    /**
     * Volatile so a cancel made on one thread is seen by the thread that delivers results.
     */
    public volatile boolean canceled;

    public Request(int method, String url, RequestResult.FailureListener errorListener) {
        this.method = method;
        this.url = url;
        this.failureListener = errorListener;
    }

    public abstract RequestResult<T> parseNetworkResponse(RawResponse response);

    public abstract void deliverResponse(Object response);

    public void cancel() {
        canceled = true;
        this.failureListener = null;
    }

    /**
     * The body: the form params, URL-encoded as UTF-8; null for none.
     */
    public byte[] getBody() {
        // Empty params mean no body at all rather than a body of zero bytes.
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        try {
            // The pairs come in HashMap order, so their order is not fixed; each key and value is
            // encoded on its own, so params {q: "a b"} give q=a+b.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // A null value is sent as an empty value, as in key=.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            return builder.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            return null;
        }
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Map<String, String> getHeaders() {
        // A fresh empty map on each call; a subclass overrides this to send headers.
        return new HashMap<>();
    }

    /**
     * A failure: the HTTP code and body, or -1 and an empty body without an answer.
     */
    public void deliverError(int code, byte[] data) {
        // Read once into a local, so a cancel that nulls the field between the check and the call
        // cannot leave a null listener to be called.
        RequestResult.FailureListener listener = failureListener;
        if (listener != null && !canceled) {
            // The listener never receives null data.
            listener.onFailure(code, data == null ? new byte[0] : data);
        }
    }
}
