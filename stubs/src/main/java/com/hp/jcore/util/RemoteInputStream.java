// Stand-in for the component framework's remote side of a stream: serves a local stream over RMI
// and takes itself off the network once it is read to the end or closed.
package com.hp.jcore.util;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

public class RemoteInputStream extends UnicastRemoteObject implements RemoteInputStreamIF {

    private final InputStream in;

    public RemoteInputStream(InputStream in) throws RemoteException {
        this.in = in;
    }

    public synchronized byte[] read(int max) throws IOException {
        byte[] buffer = new byte[Math.max(1, max)];
        int count = in.read(buffer);
        if (count < 0) {
            close();
            return null;
        }
        return Arrays.copyOf(buffer, count);
    }

    public synchronized void close() throws IOException {
        in.close();
        unexportObject(this, true);
    }
}
