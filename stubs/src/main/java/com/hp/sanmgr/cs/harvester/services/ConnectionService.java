// Stand-in for the message engine's connection service: the host's named objects, and sessions
// to other hosts.
package com.hp.sanmgr.cs.harvester.services;

import java.io.IOException;
import java.util.Collection;

public interface ConnectionService {

    /** A session to the host at the address; a timeout of 0 or less takes the default. */
    ConnectionService contact(String host, String serviceName, long timeoutMs)
            throws ServiceConnectionRefused, ServiceConnectionUnavailable, ServiceTimeoutException, IOException;

    /**
     * The object published under the name: in-process on the own host, a remote stub otherwise.
     * IllegalArgumentException for an unknown name, IllegalStateException once closed.
     */
    Object find(String componentName) throws IOException;

    /** The names published on the host. */
    Collection getNames() throws IOException;

    void close() throws IOException;
}
