// Stand-in for the message engine's queue: a pool of min to max worker threads that keeps the
// names of the last finished actions.
package com.hp.sanmgr.cs.harvester.services;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleQueuingServiceBridge implements QueuingService {

    private final ThreadPoolExecutor pool;
    private final int historySize;
    private final long defaultTimeout;
    private final LinkedList history = new LinkedList();

    public SimpleQueuingServiceBridge(int min, int max, int historySize, final String threadNamePrefix,
                                      long defaultTimeout) {
        final AtomicInteger count = new AtomicInteger();
        pool = new ThreadPoolExecutor(Math.max(max, 1), Math.max(max, 1), 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue(), task -> {
                    Thread thread = new Thread(task, threadNamePrefix + "-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
        pool.allowCoreThreadTimeOut(min < max);
        this.historySize = historySize;
        this.defaultTimeout = defaultTimeout;
    }

    public void queue(final Runnable task) {
        pool.execute(() -> {
            try {
                task.run();
            } finally {
                synchronized (history) {
                    history.addFirst(task.toString());
                    while (history.size() > Math.max(historySize, 0)) {
                        history.removeLast();
                    }
                }
            }
        });
    }

    /** The names of the last finished actions, newest first. */
    public List getHistory() {
        synchronized (history) {
            return new LinkedList(history);
        }
    }

    public long getDefaultTimeout() {
        return defaultTimeout;
    }

    public void shutdown() {
        pool.shutdownNow();
    }
}
