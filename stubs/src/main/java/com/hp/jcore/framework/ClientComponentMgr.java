// Stand-in for the component framework's client component manager: the logged-on host's
// published interfaces, and the client's local event server ("CLIENT_EVENT_SERVER").
package com.hp.jcore.framework;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;

import java.io.IOException;
import java.util.Vector;

public class ClientComponentMgr extends ComponentMgr {

    private final ConnectionService session;
    private final LocalEventServer eventServer;

    ClientComponentMgr(JCoreFramework framework, ConnectionService session, LocalEventServer eventServer) {
        super(framework);
        this.session = session;
        this.eventServer = eventServer;
    }

    /** The interface the host publishes under the name. */
    public Object getServerInterface(String name) throws IOException {
        return session.find(name);
    }

    public Vector listServerInterfaces() throws IOException {
        return new Vector(session.getNames());
    }

    /** A local interface of the client: "CLIENT_EVENT_SERVER" is its event server. */
    public Object getInterface(String name) {
        return "CLIENT_EVENT_SERVER".equals(name) ? eventServer : null;
    }
}
