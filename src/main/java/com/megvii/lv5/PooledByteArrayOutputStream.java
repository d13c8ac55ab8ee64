/*
 * ByteArrayOutputStream whose backing arrays come from a BufferPool and go back to it, in place of
 * fresh allocations. Each write first grows the array through ensureCapacity and then lets the
 * superclass copy the bytes. close returns the array to the pool and clears the field.
 */
package com.megvii.lv5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    public final BufferPool pool;

    public PooledByteArrayOutputStream(BufferPool pool, int size) {
        this.pool = pool;
        // Asks the pool for at least 256 bytes, even when size is smaller.
        this.buf = pool.getBuf(Math.max(size, 256));
    }

    // Grows the buffer to twice the required size, taking it from and returning the old one to the pool.
    public final void ensureCapacity(int needed) {
        // Example: count 200, needed 100 and a 256-byte buffer give required 300, which exceeds
        // 256. The pool is then asked for 600 bytes, 200 bytes are copied, and the old array goes
        // back.
        int required = this.count + needed;
        if(required > this.buf.length) {
            byte[] newBuf = this.pool.getBuf(required * 2);
            System.arraycopy(this.buf, 0, newBuf, 0, this.count);
            // Returned only after its bytes are copied, since the pool may hand the same array out
            // again.
            this.pool.returnBuf(this.buf);
            this.buf = newBuf;
        }

    }

    public synchronized void write(int b) {
        this.ensureCapacity(1);
        super.write(b);
    }

    public synchronized void write(byte[] data, int offset, int length) {
        // Growing here first means the superclass write finds room, so it does not enlarge the
        // array by its own copy outside the pool.
        this.ensureCapacity(length);
        super.write(data, offset, length);
    }

    public void close() throws IOException {
        this.pool.returnBuf(this.buf);
        this.buf = null;
        super.close();
    }

    public void finalize() {
        this.pool.returnBuf(this.buf);
    }
}
