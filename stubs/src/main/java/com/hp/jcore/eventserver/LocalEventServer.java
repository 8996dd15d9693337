// Stand-in for the client framework's local event server: hands events posted here, and events
// of the subscribed categories from the host's event server, to the listeners of their category
// whose mask shares a bit with their topic.
package com.hp.jcore.eventserver;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LocalEventServer implements EventSubscriberIF {

    private final EventServerIF host;
    private final List listeners = new ArrayList();
    private final Set subscribed = new HashSet();

    /** A local event server; with a host event server, also its events. */
    public LocalEventServer(EventServerIF host) throws RemoteException {
        this.host = host;
        if (host != null) {
            UnicastRemoteObject.exportObject(this, 0);
        }
    }

    public void addServerListener(String category, LocalEventListener listener) {
        synchronized (listeners) {
            listeners.add(new Object[] {category, listener});
        }
        try {
            if (host != null && subscribed.add(category)) {
                host.subscribe(this, category, -1L);
            }
        } catch (RemoteException e) {
            subscribed.remove(category);
            System.err.println("No events of " + category + " from the host: " + e);
        }
    }

    public void removeServerListener(String category, LocalEventListener listener) {
        synchronized (listeners) {
            for (Iterator i = listeners.iterator(); i.hasNext(); ) {
                Object[] entry = (Object[]) i.next();
                if (entry[0].equals(category) && entry[1] == listener) {
                    i.remove();
                }
            }
        }
    }

    public void postEvent(SEvent event) {
        deliver(event);
    }

    public void deliver(SEvent event) {
        Object[] all;
        synchronized (listeners) {
            all = listeners.toArray();
        }
        for (int i = 0; i < all.length; i++) {
            Object[] entry = (Object[]) all[i];
            LocalEventListener listener = (LocalEventListener) entry[1];
            if (entry[0].equals(event.getCategory()) && (listener.getMask() & event.getTopic()) != 0) {
                listener.processEvent(event);
            }
        }
    }
}
