// Stand-in for the message engine's harvester: has its directors build a handler for each
// message, queues it, keeps it listed while queued or running, and aborts it when its time is up.
// A message no director builds a handler for is reported as a FailedHandleMessage.
package com.hp.sanmgr.cs.harvester;

import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.messages.FailedHandleMessage;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.modules.BaseDirector;
import com.hp.sanmgr.cs.harvester.modules.Director;
import com.hp.sanmgr.cs.harvester.modules.JCoreMessenger;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.QueuingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Harvester {

    private final QueuingService queue;
    private final LoggingService log;
    private final EventService eventService;
    private final List directors;
    private final List messengers = new ArrayList();
    private final Map handlers = new HashMap();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "HarvesterTimer");
        thread.setDaemon(true);
        return thread;
    });

    public Harvester(QueuingService queue, LoggingService log, EventService eventService, Map directors) {
        this.queue = queue;
        this.log = log;
        this.eventService = eventService;
        this.directors = new ArrayList(directors.values());
        for (Iterator i = this.directors.iterator(); i.hasNext(); ) {
            Object director = i.next();
            if (director instanceof BaseDirector) {
                for (Iterator m = ((BaseDirector) director).getModules().iterator(); m.hasNext(); ) {
                    Object module = m.next();
                    if (module instanceof JCoreMessenger) {
                        ((JCoreMessenger) module).start(this);
                        messengers.add(module);
                    }
                }
            }
        }
    }

    public void handle(Message message) {
        ActionHandler handler = null;
        try {
            for (Iterator i = directors.iterator(); handler == null && i.hasNext(); ) {
                handler = ((Director) i.next()).build(message);
            }
        } catch (RuntimeException e) {
            log.log(3, "No handler built for " + message.getMessage(), e);
            handler = null;
        }
        if (handler == null) {
            eventService.sendMessage(new FailedHandleMessage(message));
            return;
        }
        final ActionHandler action = handler;
        synchronized (handlers) {
            handlers.put(action.getActionSequence(), action);
        }
        queue.queue(new Runnable() {
            public void run() {
                long timeOut = action.getTimeOut() > 0 ? action.getTimeOut() : queue.getDefaultTimeout();
                final Thread worker = Thread.currentThread();
                ScheduledFuture expiry = timeOut <= 0 ? null : timer.schedule(() -> {
                    log.log(3, "Time-out of " + action);
                    action.abort();
                    worker.interrupt();
                }, timeOut, TimeUnit.MILLISECONDS);
                try {
                    action.handleAction();
                } catch (Exception e) {
                    log.log(3, "Action ended: " + action, e);
                } finally {
                    if (expiry != null) {
                        expiry.cancel(false);
                    }
                    Thread.interrupted();
                    synchronized (handlers) {
                        handlers.remove(action.getActionSequence());
                    }
                }
            }

            public String toString() {
                return String.valueOf(action);
            }
        });
    }

    /** A copy of the queued and running handlers by their action. */
    public Map getHandlers() {
        synchronized (handlers) {
            return new HashMap(handlers);
        }
    }

    public void shutdown() {
        for (Iterator i = messengers.iterator(); i.hasNext(); ) {
            ((JCoreMessenger) i.next()).stop();
        }
        timer.shutdownNow();
        queue.shutdown();
    }
}
