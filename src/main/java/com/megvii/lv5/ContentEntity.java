/*
 * Contract for a body: its byte length, its EntityHeader content type and a stream over its bytes.
 */
package com.megvii.lv5;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface ContentEntity {
    long getContentLength();

    EntityHeader getContentType();

    InputStream getContent() throws FileNotFoundException;

    @Deprecated
    void consumeContent();
}
