package com.megvii.lv5;

import java.util.Map;

/**
 * A JSON request whose headers are the map given at construction.
 */
public class HeadersRequest extends JsonHttpRequest {

    public final Map headers;

    public HeadersRequest(NetworkClient client, String url, HttpResult.SuccessListener listener,
            HttpResult.ErrorListener errorListener, Map headers) {
        super(url, listener, errorListener);
        this.headers = headers;
    }

    /**
     * Returns the constructor's map itself, not a copy.
     */
    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
