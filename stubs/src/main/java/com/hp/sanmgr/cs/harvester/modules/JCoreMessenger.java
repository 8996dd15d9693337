// Stand-in for the message engine's messenger: takes the requests posted as events to the host's
// event server (category and topic mask given) and hands the messages in them to the harvester.
package com.hp.sanmgr.cs.harvester.modules;

import com.hp.jcore.eventserver.EventServerIF;
import com.hp.jcore.eventserver.EventSubscriberIF;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.sanmgr.cs.harvester.Harvester;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class JCoreMessenger implements EventSubscriberIF {

    private final ComponentMgr componentMgr;
    private final String category;
    private final long topicMask;
    private final LoggingService log;
    private Harvester harvester;

    public JCoreMessenger(ComponentMgr componentMgr, String category, long topicMask, LoggingService log) {
        this.componentMgr = componentMgr;
        this.category = category;
        this.topicMask = topicMask;
        this.log = log;
    }

    public void start(Harvester aHarvester) {
        harvester = aHarvester;
        try {
            eventServer().subscribe(this, category, topicMask);
        } catch (Exception e) {
            log.log(3, "Messenger not subscribed", e);
        }
    }

    public void stop() {
        try {
            eventServer().unsubscribe(this);
        } catch (Exception e) {
            log.log(5, "Messenger not unsubscribed", e);
        }
    }

    private EventServerIF eventServer() throws Exception {
        return (EventServerIF) componentMgr.getConnectionService().find(EventServerIF.NAME);
    }

    public void deliver(SEvent event) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) event.getPayload()));
            harvester.handle((Message) in.readObject());
        } catch (Exception e) {
            log.log(3, "Event " + event + " is no message", e);
        }
    }
}
