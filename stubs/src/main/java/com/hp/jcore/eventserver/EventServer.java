// Stand-in for the component framework's event server of a host (see EventServerIF). Events are
// delivered in order on one thread; a subscriber that cannot be reached is dropped.
package com.hp.jcore.eventserver;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventServer extends UnicastRemoteObject implements EventServerIF {

    private final List subscriptions = new ArrayList();
    private final ExecutorService delivery = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "EventDelivery");
        thread.setDaemon(true);
        return thread;
    });

    public EventServer() throws RemoteException {
    }

    public void post(final SEvent event) {
        delivery.execute(() -> {
            Object[] all;
            synchronized (subscriptions) {
                all = subscriptions.toArray();
            }
            for (int i = 0; i < all.length; i++) {
                Object[] s = (Object[]) all[i];
                if (((String) s[1]).equals(event.getCategory()) && (((Long) s[2]).longValue() & event.getTopic()) != 0) {
                    try {
                        ((EventSubscriberIF) s[0]).deliver(event);
                    } catch (RemoteException e) {
                        unsubscribe((EventSubscriberIF) s[0]);
                    } catch (RuntimeException e) {
                        System.err.println("Event " + event + " failed in its subscriber: " + e);
                    }
                }
            }
        });
    }

    public void subscribe(EventSubscriberIF subscriber, String category, long mask) {
        synchronized (subscriptions) {
            subscriptions.add(new Object[] {subscriber, category, Long.valueOf(mask)});
        }
    }

    public void unsubscribe(EventSubscriberIF subscriber) {
        synchronized (subscriptions) {
            for (Iterator i = subscriptions.iterator(); i.hasNext(); ) {
                if (((Object[]) i.next())[0].equals(subscriber)) {
                    i.remove();
                }
            }
        }
    }
}
