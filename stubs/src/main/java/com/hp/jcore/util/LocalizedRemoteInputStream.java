// Stand-in for the component framework's local side of a stream read over RMI.
package com.hp.jcore.util;

import java.io.IOException;
import java.io.InputStream;

public class LocalizedRemoteInputStream extends InputStream {

    private final RemoteInputStreamIF remote;
    private byte[] chunk = new byte[0];
    private int position;
    private boolean ended;

    public LocalizedRemoteInputStream(RemoteInputStreamIF remote) throws IOException {
        this.remote = remote;
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (position == chunk.length) {
            if (ended || (chunk = remote.read(Math.max(length, 8192))) == null) {
                ended = true;
                chunk = new byte[0];
                position = 0;
                return -1;
            }
            position = 0;
        }
        int count = Math.min(length, chunk.length - position);
        System.arraycopy(chunk, position, buffer, offset, count);
        position += count;
        return count;
    }

    public void close() throws IOException {
        if (!ended) {
            ended = true;
            remote.close();
        }
    }
}
