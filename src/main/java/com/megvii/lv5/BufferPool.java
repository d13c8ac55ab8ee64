/*
 * Lends and takes back byte arrays so callers can reuse them instead of allocating new ones.
 * buffers holds the spare arrays oldest first, and currentSize always equals the sum of their
 * lengths. Every add and remove updates currentSize under the object's lock.
 */
package com.megvii.lv5;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses byte buffers: getBuf gives a pooled buffer at least len long (or a new one), returnBuf
 * keeps buffers up to sizeLimit bytes in all, dropping the oldest.
 */
public class BufferPool {
    public final List<byte[]> buffers = new ArrayList<>();
    public final int sizeLimit;
    public int currentSize = 0;

    public BufferPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public synchronized byte[] getBuf(int len) {
        // This takes the first fit in return order, not the best fit. A 100-byte request can take
        // a 4096-byte buffer that sits ahead of a 128-byte one.
        for (int i = 0; i < buffers.size(); i++) {
            byte[] buf = buffers.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                buffers.remove(i);
                return buf;
            }
        }
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        // An array longer than the whole limit is never kept, so the loop below always ends with
        // the new array still listed.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        buffers.add(buf);
        currentSize += buf.length;
        // Evicts from the front until the total fits. With limit 1000 and 600 held, returning 500
        // makes 1100, and the 600 is dropped.
        while (currentSize > sizeLimit) {
            currentSize -= buffers.remove(0).length;
        }
    }
}
