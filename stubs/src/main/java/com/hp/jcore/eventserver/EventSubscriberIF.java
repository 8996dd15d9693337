// Stand-in for the component framework's event callback: a subscriber of a host's event server.
package com.hp.jcore.eventserver;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EventSubscriberIF extends Remote {
    void deliver(SEvent event) throws RemoteException;
}
