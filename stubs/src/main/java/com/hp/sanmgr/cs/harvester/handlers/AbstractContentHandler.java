// Stand-in for the message engine's content handler: one step of an action, with its own sequence.
package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;
import com.hp.sanmgr.cs.util.resources.Lock;

public abstract class AbstractContentHandler {

    protected LoggingService loggingService;

    private final Lock lock;
    private Sequence sequence;
    private ActionHandler actionHandler;

    protected AbstractContentHandler(Lock lock, LoggingService loggingService) {
        this.lock = lock;
        this.loggingService = loggingService;
    }

    Lock getLock() {
        return lock;
    }

    protected abstract Sequence createSequence();

    /** This handler's sequence, created once. */
    public Sequence getSequence() {
        if (sequence == null) {
            sequence = createSequence();
        }
        return sequence;
    }

    /** Moves the owning action on to its next sequence. */
    protected boolean advanceSequence() {
        return actionHandler != null && actionHandler.getActionSequence().advanceSequence();
    }

    /** Moves this handler's sequence on to its next stage. */
    protected boolean advanceStage() {
        return getSequence().advanceStage();
    }

    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void begin() throws AbortedException {
    }

    public void end() throws AbortedException {
    }
}
