// Stand-in for the message engine's queue: a pool of min to max worker threads.
package com.hp.sanmgr.cs.harvester.services;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleQueuingServiceBridge implements QueuingService {

    private final ThreadPoolExecutor pool;
    private final long defaultTimeout;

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
        this.defaultTimeout = defaultTimeout;
    }

    public void queue(final Runnable task) {
        pool.execute(task);
    }

    public long getDefaultTimeout() {
        return defaultTimeout;
    }

    public void shutdown() {
        pool.shutdownNow();
    }
}
