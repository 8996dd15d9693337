// Stand-in for the framework's encrypting output stream: each byte is XORed with the key byte at
// its position (the key repeats); JcoreInputStream with the same key reads it back. Nothing is
// buffered, so every byte reaches the underlying stream as it is written.
package com.hp.jcore.security;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JcoreOutputStream extends FilterOutputStream {

    private final byte[] key;
    private long position;

    public JcoreOutputStream(OutputStream out, byte[] key) {
        super(out);
        this.key = key == null || key.length == 0 ? new byte[1] : (byte[]) key.clone();
    }

    public void write(int b) throws IOException {
        out.write(b ^ key[(int) (position++ % key.length)]);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        byte[] coded = new byte[len];
        for (int i = 0; i < len; i++) {
            coded[i] = (byte) (b[off + i] ^ key[(int) (position++ % key.length)]);
        }
        out.write(coded, 0, len);
    }
}
