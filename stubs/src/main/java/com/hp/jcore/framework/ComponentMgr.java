// Stand-in for the component framework's component manager: what a component reaches of its host.
package com.hp.jcore.framework;

import com.hp.sanmgr.cs.harvester.services.ConnectionService;

public class ComponentMgr {

    private final JCoreFramework framework;

    public ComponentMgr(JCoreFramework framework) {
        this.framework = framework;
    }

    public JCoreFramework getFramework() {
        return framework;
    }

    /** The host's own connection service: its published objects, and sessions to other hosts. */
    public ConnectionService getConnectionService() {
        return ((ServerFramework) framework).getConnectionService();
    }

    /** Publishes the object under the name on the host, in-process and to other hosts. */
    public void publish(String name, Object object) throws java.io.IOException {
        ((ServerFramework) framework).publish(name, object);
    }

    /** This host's address and service name. */
    public ServiceDescriptor getServiceDescriptor() {
        return ((ServerFramework) framework).getServiceDescriptor();
    }
}
