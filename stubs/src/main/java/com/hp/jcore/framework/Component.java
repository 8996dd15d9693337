// Stand-in host's view of a component it loads: started with its component manager and its
// component info, publishing the interface it returns; shut down when the host stops.
package com.hp.jcore.framework;

import com.hp.jcore.util.PropertyDB;

public interface Component {

    /** Runs the component's start; returns the interface the host publishes under its name. */
    Object start(ComponentMgr componentMgr, PropertyDB componentInfo) throws Exception;

    void shutdown();
}
