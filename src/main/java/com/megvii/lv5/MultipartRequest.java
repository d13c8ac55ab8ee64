package com.megvii.lv5;

import com.evvemex.lv5.sdk.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Multipart POST-style request: getBody() builds the body bytes, getBodyContentType() gives the
 * content type, and parseNetworkResponse(RawResponse) decodes the reply.
 */
public class MultipartRequest extends Request {
    public MultipartBody body;
    public RequestResult.SuccessListener<String> listener;

    public MultipartRequest(String url, RequestResult.SuccessListener<String> listener, RequestResult.FailureListener errorListener) {
        super(1, url, errorListener);
        new HashMap<>();
        this.listener = listener;
    }

    /**
     * Clears the success listener and failureListener so that any later delivery finds null and does nothing.
     */
    public void cancel() {
        this.failureListener = null;
        this.listener = null;
    }

    /**
     * Delivers the parsed string, but only if the listener has not been cleared by cancel().
     */
    public void deliverResponse(Object o) {
        String response = (String) o;
        RequestResult.SuccessListener<String> callback = this.listener;
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    /**
     * The body's parts, closed with the final boundary; the shared body buffer is left as it is, so
     * each call gives the same bytes.
     */
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // Close the multipart body with its final boundary before handing out the bytes.
            String closingBoundary = "--" + this.body.boundary + "--\r\n";
            bos.write(this.body.buffer.toByteArray());
            bos.write(closingBoundary.getBytes());
        } catch (IOException ignored) {
        }

        return bos.toByteArray();
    }

    public String getBodyContentType() {
        EntityHeader header = this.body.getContentType();
        return header.getValue();
    }

    /**
     * The charset comes from the response headers, with ISO-8859-1 when none is given. An
     * unsupported charset falls back to the platform default.
     */
    public RequestResult<String> parseNetworkResponse(RawResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HeaderParser.parseCharset(response.headers, "ISO-8859-1"));
        } catch (UnsupportedEncodingException ignored) {
            parsed = new String(response.data);
        }

        ResponseCache.Entry cacheEntry = HeaderParser.parseCacheEntry(response);
        return new RequestResult<>(parsed, cacheEntry);
    }
}
