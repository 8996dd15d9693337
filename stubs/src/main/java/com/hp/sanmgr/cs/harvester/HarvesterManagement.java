// Stand-in for the message engine's remote object of a harvester: hands messages on while enabled.
package com.hp.sanmgr.cs.harvester;

import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.util.ComponentEnablerIF;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

public class HarvesterManagement extends UnicastRemoteObject implements HarvesterManagementIF, ComponentEnablerIF {

    private final Harvester harvester;
    private volatile boolean enabled;

    public HarvesterManagement(Harvester harvester) throws RemoteException {
        this.harvester = harvester;
    }

    /** Hands the message to the harvester; a disabled component ignores it. */
    public void handle(Message message) {
        if (enabled) {
            harvester.handle(message);
        }
    }

    public void shutdown() {
        harvester.shutdown();
    }

    public void enable(boolean enable) {
        enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The queued and running handlers by their action. */
    protected Map getHandlers() {
        return harvester.getHandlers();
    }
}
