// Stand-in for the framework's helpers on the host a component runs in.
package com.hp.sanmgr.cs.util;

import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.framework.ServiceDescriptor;

public class ServiceDescriptorUtilities {

    /** The address (SERVER_HOST) and service name (SERVICE_NAME) of the component's host. */
    public static ServiceDescriptor getServiceDescriptor(ComponentMgr componentMgr) {
        return componentMgr.getServiceDescriptor();
    }

    /** Whether the host runs its components in demo mode (its component list's DEMO_MODE). */
    public static boolean inDemoMode(ComponentMgr componentMgr) {
        return ((ServerFramework) componentMgr.getFramework()).isDemoMode();
    }
}
