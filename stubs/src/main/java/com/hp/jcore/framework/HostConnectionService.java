// Stand-in for the component framework's connections: on the own host, the objects it publishes;
// to another host, its RMI registry at the host's address and the one port of all hosts.
package com.hp.jcore.framework;

import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.ServiceConnectionRefused;
import com.hp.sanmgr.cs.harvester.services.ServiceConnectionUnavailable;
import com.hp.sanmgr.cs.harvester.services.ServiceTimeoutException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class HostConnectionService implements ConnectionService {

    private final Map published;
    private final Registry registry;
    private volatile boolean closed;

    /** The own host's service over the objects it publishes. */
    public HostConnectionService(Map published) {
        this.published = published;
        this.registry = null;
    }

    private HostConnectionService(Registry registry) {
        this.published = null;
        this.registry = registry;
    }

    /** A session to the host at the address, on the port of all hosts. */
    public static ConnectionService connect(String host) throws IOException {
        HostConnectionService session = new HostConnectionService(LocateRegistry.getRegistry(host, ServerFramework.getPort()));
        session.getNames();
        return session;
    }

    public ConnectionService contact(String host, String serviceName, long timeoutMs) throws IOException {
        return connect(host);
    }

    public Object find(String name) throws IOException {
        if (closed) {
            throw new IllegalStateException("Connection closed");
        }
        if (registry == null) {
            Object found = published.get(name);
            if (found == null) {
                throw new IllegalArgumentException("No component " + name);
            }
            return found;
        }
        try {
            return registry.lookup(name);
        } catch (NotBoundException e) {
            throw new IllegalArgumentException("No component " + name);
        } catch (RemoteException e) {
            throw failure(e);
        }
    }

    public Collection getNames() throws IOException {
        if (registry == null) {
            return new HashSet(published.keySet());
        }
        try {
            return new HashSet(Arrays.asList(registry.list()));
        } catch (RemoteException e) {
            throw failure(e);
        }
    }

    public void close() {
        closed = true;
    }

    private static IOException failure(RemoteException e) {
        if (e instanceof ConnectException) {
            return new ServiceConnectionUnavailable(e.getMessage());
        }
        if (e.getCause() instanceof SocketTimeoutException) {
            return new ServiceTimeoutException(e.getMessage());
        }
        if (e instanceof ConnectIOException) {
            return new ServiceConnectionRefused(e.getMessage());
        }
        return e;
    }
}
