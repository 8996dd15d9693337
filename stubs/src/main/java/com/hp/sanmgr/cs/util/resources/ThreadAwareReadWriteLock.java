// Stand-in for the framework's lock that the thread holding it may take again.
package com.hp.sanmgr.cs.util.resources;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ThreadAwareReadWriteLock implements Lock {

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public void acquire() {
        lock.writeLock().lock();
    }

    public void release() {
        lock.writeLock().unlock();
    }
}
