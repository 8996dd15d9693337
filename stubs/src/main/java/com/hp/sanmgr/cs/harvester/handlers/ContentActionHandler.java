// Stand-in for the message engine's action handler that runs its content handlers in order.
package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.resources.Lock;

import java.util.Iterator;
import java.util.List;

public class ContentActionHandler extends ActionHandler {

    private final List contentHandlers;

    public ContentActionHandler(ActionSequence actionSequence, int priority, LoggingService loggingService,
                                List contentHandlers) {
        super(actionSequence, priority, loggingService);
        this.contentHandlers = contentHandlers;
    }

    public List getContentHandlers() {
        return contentHandlers;
    }

    /**
     * Runs each content handler under its lock: it moves the action to the handler's sequence,
     * then begins and ends it. A failure that is no abort fails the action and aborts it.
     */
    public void handleAction() throws AbortedException {
        for (Iterator i = contentHandlers.iterator(); i.hasNext(); ) {
            AbstractContentHandler handler = (AbstractContentHandler) i.next();
            checkAborted();
            handler.setActionHandler(this);
            Lock lock = handler.getLock();
            if (lock != null) {
                lock.acquire();
            }
            try {
                handler.advanceSequence();
                handler.begin();
                handler.end();
            } catch (RuntimeException e) {
                loggingService.log(1, "Content handler " + handler + " failed.", e);
                fail();
                throw new AbortedException(e.toString());
            } finally {
                if (lock != null) {
                    lock.release();
                }
            }
        }
    }
}
