/*
 * Accumulates a multipart/form-data body in memory: each part is written as the boundary
 * delimiter, its headers, a blank line, the content and CRLF. Parts appear in call order, and the
 * closing delimiter is left to the caller.
 */
package com.megvii.lv5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A multipart/form-data body being built: text fields and files, each opened by the boundary.
 * MultipartRequest.getBody closes it.
 */
public class MultipartBody {
    /**
     * A random UUID without dashes makes the boundary unlikely to occur inside file bytes; the
     * same value must appear in the header and in every part.
     */
    public final String boundary = "lv5" + UUID.randomUUID().toString().replace("-", "");
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public EntityHeader getContentType() {
        return new EntityHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    public void addText(String name, String value) {
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        // A null value becomes an empty part rather than the text null.
        write(value == null ? "" : value);
        write("\r\n");
    }

    public void addFile(String name, String fileName, byte[] data) {
        write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        try {
            // File bytes are copied raw, with no encoding; null data gives an empty part.
            buffer.write(data == null ? new byte[0] : data);
        } catch (IOException ignored) {
            // a ByteArrayOutputStream does not fail
        }
        write("\r\n");
    }

    public void write(String text) {
        try {
            buffer.write(text.getBytes("UTF-8"));
        } catch (IOException ignored) {
            // a ByteArrayOutputStream does not fail
        }
    }
}
