/*
 * Reads answer headers. Every lookup goes through header, which matches names case-insensitively.
 */
package com.megvii.lv5;

import java.util.Map;

/**
 * Reads the headers of an answer.
 */
public class HeaderParser {

    /**
     * Copies the body and headers into a new cache entry and fills the ETag and the server date.
     */
    public static ResponseCache.Entry parseCacheEntry(RawResponse response) {
        ResponseCache.Entry entry = new ResponseCache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        if (response.headers != null) {
            // Stays null when the answer has no ETag header.
            entry.etag = header(response.headers, "ETag");
            String date = header(response.headers, "Date");
            if (date != null) {
                try {
                    // Parses the HTTP date form, for example "Sun, 06 Nov 1994 08:49:37 GMT".
                    // Locale.US keeps the English day and month names parsable on any device
                    // language.
                    entry.serverDate = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US).parse(date).getTime();
                } catch (Exception ignored) {
                    // An unreadable date gives 0. A missing Date header leaves serverDate unset.
                    entry.serverDate = 0;
                }
            }
        }
        return entry;
    }

    /**
     * The charset parameter of Content-Type, else defaultCharset.
     */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers == null ? null : header(headers, "Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // Each parameter splits at its first '=' only. "text/html; charset=UTF-8" gives
                // "UTF-8".
                String[] pair = param.trim().split("=", 2);
                // The first charset parameter found wins.
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }

    public static String header(Map<String, String> headers, String name) {
        // A linear scan that skips null keys. The first key equal to the name, ignoring case,
        // wins. The map must not be null.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
