// Stand-in for the message engine's director: builds the handler of a message.
package com.hp.sanmgr.cs.harvester.modules;

import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.Message;

public interface Director {
    /** The handler for the message; null when no module builds one. */
    ActionHandler build(Message message);
}
