/*
 * Holder of one cached answer's body, ETag, server date and headers.
 */
package com.megvii.lv5;

import java.util.Map;

/**
 * Cache data of an answer.
 */
public class ResponseCache {

    public static class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public Map<String, String> responseHeaders;
    }
}
