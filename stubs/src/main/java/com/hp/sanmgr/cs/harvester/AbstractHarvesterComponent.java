// Stand-in for the message engine's base component. start() runs the lifecycle in the order the
// host needs: initPreServices, createQueuingService, the logging (logs/<logger name>.log in the
// working folder, up to the level of system property deploy.logLevel, default 5), connection and
// event services, initPostServices, createDirectors, createHarvester,
// createHarvesterManagementIF (the interface, published under the component's name), enable,
// initPostEnable.
package com.hp.sanmgr.cs.harvester;

import com.hp.jcore.framework.Component;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.EventServiceBridge;
import com.hp.sanmgr.cs.harvester.services.FileLoggingService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.QueuingService;
import com.hp.sanmgr.cs.harvester.services.SimpleQueuingServiceBridge;
import com.hp.sanmgr.cs.util.ComponentEnablerIF;

import java.io.File;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractHarvesterComponent implements Component {

    private final String name;
    private final String loggerName;
    private final String eventCategory;
    private final long eventMask;

    private ComponentMgr componentManager;
    private PropertyDB componentInfo;
    private QueuingService queuingService;
    private LoggingService loggingService;
    private ConnectionService connectionService;
    private EventService eventService;
    private Harvester harvester;
    private Object iface;

    protected AbstractHarvesterComponent(String name, String loggerCategory, String loggerName,
                                         String loggerPropertiesBase, String eventCategory, long eventMask) {
        this.name = name;
        this.loggerName = loggerName;
        this.eventCategory = eventCategory;
        this.eventMask = eventMask;
    }

    public void start(ComponentMgr mgr, PropertyDB info) throws Exception {
        componentManager = mgr;
        componentInfo = info;
        initPreServices();
        queuingService = createQueuingService(mgr);
        loggingService = new FileLoggingService(new File("logs", loggerName + ".log"), Integer.getInteger("deploy.logLevel", 5).intValue());
        connectionService = mgr.getConnectionService();
        eventService = new EventServiceBridge(connectionService, eventCategory, eventMask);
        initPostServices();
        harvester = createHarvester(createDirectors());
        iface = createHarvesterManagementIF(harvester);
        mgr.publish(name, iface);
        ((ComponentEnablerIF) iface).enable(true);
        initPostEnable();
        loggingService.log(4, "Component " + name + " started.");
    }

    protected void initPreServices() {
    }

    protected QueuingService createQueuingService(ComponentMgr mgr) {
        return new SimpleQueuingServiceBridge(1, 4, 50, name, -1);
    }

    protected void initPostServices() {
    }

    protected Map createDirectors() {
        return new HashMap();
    }

    protected Harvester createHarvester(Map directors) {
        return new Harvester(queuingService, loggingService, eventService, directors);
    }

    protected abstract HarvesterManagementIF createHarvesterManagementIF(Harvester aHarvester) throws RemoteException;

    protected void initPostEnable() {
    }

    /** Stops the harvester and its queue and takes the interface off the network. */
    public void shutdown() {
        if (harvester != null) {
            harvester.shutdown();
        }
        try {
            if (iface != null) {
                UnicastRemoteObject.unexportObject((java.rmi.Remote) iface, true);
            }
        } catch (RemoteException e) {
            // not exported
        }
        if (loggingService != null) {
            loggingService.log(4, "Component " + name + " stopped.");
        }
    }

    public LoggingService getLoggingService() {
        return loggingService;
    }

    public ConnectionService getConnectionService() {
        return connectionService;
    }

    public EventService getEventService() {
        return eventService;
    }

    public QueuingService getQueuingService() {
        return queuingService;
    }

    public PropertyDB getComponentInfo() {
        return componentInfo;
    }

    public ComponentMgr getComponentManager() {
        return componentManager;
    }

    public Object getInterface() {
        return iface;
    }

    /** The host's unique id, kept across restarts. */
    public String getServerUniqueId() {
        return ((ServerFramework) componentManager.getFramework()).getUniqueId();
    }
}
