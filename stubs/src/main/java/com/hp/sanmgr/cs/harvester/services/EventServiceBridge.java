// Stand-in for the message engine's event service: posts each message as an event to the host's
// event server, with the message's category (or the default one), topic and payload.
package com.hp.sanmgr.cs.harvester.services;

import com.hp.jcore.eventserver.EventServerIF;
import com.hp.jcore.eventserver.SEvent;
import com.hp.sanmgr.cs.harvester.messages.Message;

public class EventServiceBridge implements EventService {

    private final ConnectionService connectionService;
    private final String defaultCategory;

    public EventServiceBridge(ConnectionService connectionService, String defaultCategory, long mask) {
        this.connectionService = connectionService;
        this.defaultCategory = defaultCategory;
    }

    public void sendMessage(Object message) {
        try {
            Message m = (Message) message;
            String category = m.getCategory() == null ? defaultCategory : m.getCategory();
            ((EventServerIF) connectionService.find(EventServerIF.NAME)).post(new SEvent(category, m.getTopic(), m.toEvent()));
        } catch (Exception e) {
            System.err.println("Event not sent: " + message + ": " + e);
        }
    }
}
