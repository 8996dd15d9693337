// Stand-in for the message engine's module that builds action handlers from messages.
package com.hp.sanmgr.cs.harvester.modules;

import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

public class SimpleBuilder {

    private final ConnectionService connectionService;
    private final EventService eventService;
    private final LoggingService loggingService;
    private final String ruid;
    private final int defaultPriority;

    public SimpleBuilder(ConnectionService connectionService, EventService eventService,
                         LoggingService loggingService, String ruid, int defaultPriority) {
        this.connectionService = connectionService;
        this.eventService = eventService;
        this.loggingService = loggingService;
        this.ruid = ruid;
        this.defaultPriority = defaultPriority;
    }

    public ConnectionService getConnectionService() {
        return connectionService;
    }

    public EventService getEventService() {
        return eventService;
    }

    public LoggingService getLoggingService() {
        return loggingService;
    }

    public int getDefaultPriority() {
        return defaultPriority;
    }

    /** The handler for the message; this base builds none. */
    protected ActionHandler handleMessage(Message message) {
        return null;
    }
}
