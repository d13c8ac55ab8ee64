package com.megvii.lv5;

import com.evvemex.lv5.sdk.volley.httpclient.ProtocolVersion;

/**
 * HTTP request line: method, URI and protocol version.
 */
public interface HttpRequestLine {
    String getMethod();

    String getUri();

    ProtocolVersion getProtocolVersion();
}
