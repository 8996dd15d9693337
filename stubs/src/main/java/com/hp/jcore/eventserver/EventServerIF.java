// Stand-in for the component framework's event server of a host: takes posted events and hands
// them to the subscribers of their category whose mask shares a bit with their topic.
package com.hp.jcore.eventserver;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EventServerIF extends Remote {

    /** The name the host publishes its event server under. */
    String NAME = "EVENT_SERVER";

    void post(SEvent event) throws RemoteException;

    void subscribe(EventSubscriberIF subscriber, String category, long mask) throws RemoteException;

    void unsubscribe(EventSubscriberIF subscriber) throws RemoteException;
}
