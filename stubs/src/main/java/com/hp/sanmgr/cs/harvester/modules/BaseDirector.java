// Stand-in for the message engine's director over a list of modules; the first builder that
// answers a message wins.
package com.hp.sanmgr.cs.harvester.modules;

import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class BaseDirector implements Director {

    private final List modules;

    public BaseDirector(Collection modules) {
        this.modules = new ArrayList(modules);
    }

    public ActionHandler build(Message message) {
        for (Iterator i = modules.iterator(); i.hasNext(); ) {
            Object module = i.next();
            if (module instanceof SimpleBuilder) {
                ActionHandler handler = ((SimpleBuilder) module).handleMessage(message);
                if (handler != null) {
                    return handler;
                }
            }
        }
        return null;
    }

    public Collection getModules() {
        return modules;
    }
}
