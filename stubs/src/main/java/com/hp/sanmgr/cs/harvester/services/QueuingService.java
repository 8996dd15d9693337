// Stand-in for the message engine's queue of actions to run.
package com.hp.sanmgr.cs.harvester.services;

public interface QueuingService {

    void queue(Runnable task);

    /** The time an action may run when it sets none, in ms; 0 or less is no limit. */
    long getDefaultTimeout();

    void shutdown();
}
