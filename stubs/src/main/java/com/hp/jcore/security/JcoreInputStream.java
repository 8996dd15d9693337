// Stand-in for the framework's decrypting input stream: reads what JcoreOutputStream wrote with the
// same key, XORing each byte with the key byte at its position (the key repeats). Nothing is read
// ahead of the caller.
package com.hp.jcore.security;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JcoreInputStream extends FilterInputStream {

    private final byte[] key;
    private long position;

    public JcoreInputStream(InputStream in, byte[] key) {
        super(in);
        this.key = key == null || key.length == 0 ? new byte[1] : (byte[]) key.clone();
    }

    public int read() throws IOException {
        int b = in.read();
        return b < 0 ? b : (b ^ key[(int) (position++ % key.length)]) & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        for (int i = 0; i < n; i++) {
            b[off + i] ^= key[(int) (position++ % key.length)];
        }
        return n;
    }

    public long skip(long n) throws IOException {
        long skipped = in.skip(n);
        position += skipped;
        return skipped;
    }

    /** No mark: the key position could not follow a reset. */
    public boolean markSupported() {
        return false;
    }

    public void mark(int readlimit) {
    }

    public void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }
}
