package com.megvii.lv5;

import com.evvemex.lv5.sdk.volley.httpclient.ProtocolVersion;

/**
 * HTTP status line: protocol version, status code and reason phrase.
 */
public interface HttpResponseStatus {
    ProtocolVersion getProtocolVersion();

    int getStatusCode();

    String getReasonPhrase();
}
