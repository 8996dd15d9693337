// Stand-in for the component framework's administration interface of a host.
package com.hp.jcore.framework;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AdminIF extends Remote {

    /** The name the host publishes it under. */
    String NAME = "ADMIN";

    /** The host's address, service name and public properties. */
    ServiceDescriptor getServerProperties() throws RemoteException;
}
