// Stand-in for the component framework's input stream read over RMI.
package com.hp.jcore.util;

import java.io.IOException;
import java.rmi.Remote;

public interface RemoteInputStreamIF extends Remote {

    /** Up to max next bytes; null at the end of the stream. */
    byte[] read(int max) throws IOException;

    void close() throws IOException;
}
