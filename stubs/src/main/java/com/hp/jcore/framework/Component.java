// Stand-in host's view of a component it loads: started with its component manager and its
// component info, it publishes its interface through the manager; shut down when the host stops.
package com.hp.jcore.framework;

import com.hp.jcore.util.PropertyDB;

public interface Component {

    /** Runs the component's start. */
    void start(ComponentMgr componentMgr, PropertyDB componentInfo) throws Exception;

    void shutdown();
}
