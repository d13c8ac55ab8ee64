/*
 * An immutable pair of a protocol name and a version, printed as name/major.minor; ("HTTP", 2, 0)
 * prints HTTP/2.0.
 */
package com.evvemex.lv5.sdk.volley.httpclient;

/**
 * A protocol name and version, such as HTTP/1.1.
 */
public class ProtocolVersion {
    public final String protocol;
    public final int major;
    public final int minor;

    public ProtocolVersion(String protocol, int major, int minor) {
        this.protocol = protocol;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String toString() {
        return protocol + "/" + major + "." + minor;
    }
}
