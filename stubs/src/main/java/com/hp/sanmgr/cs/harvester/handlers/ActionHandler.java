// Stand-in for the message engine's action handler: runs one action, can be failed, aborted and timed.
package com.hp.sanmgr.cs.harvester.handlers;

import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

public abstract class ActionHandler {

    protected LoggingService loggingService;

    private final ActionSequence actionSequence;
    private final int priority;
    private volatile boolean aborted;
    private volatile boolean successful = true;
    private String name;
    private long timeOut = -1;

    protected ActionHandler(ActionSequence actionSequence, int priority, LoggingService loggingService) {
        this.actionSequence = actionSequence;
        this.priority = priority;
        this.loggingService = loggingService;
    }

    public abstract void handleAction() throws AbortedException;

    /** Marks the action aborted; its next check throws AbortedException. */
    public boolean abort() {
        aborted = true;
        return true;
    }

    protected void checkAborted() throws AbortedException {
        if (aborted) {
            throw new AbortedException("Action aborted: " + name);
        }
    }

    public void fail() {
        successful = false;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public ActionSequence getActionSequence() {
        return actionSequence;
    }

    public int getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The time the action may run, in ms; 0 or less is no limit. */
    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public String toString() {
        return name == null ? String.valueOf(actionSequence) : name;
    }
}
