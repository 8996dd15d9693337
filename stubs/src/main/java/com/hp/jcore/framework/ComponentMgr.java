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

    /** This host's address and service name. */
    public ServiceDescriptor getServiceDescriptor() {
        return ((ServerFramework) framework).getServiceDescriptor();
    }
}
