// Stand-in for the component framework's thread that runs an abortable task.
package com.hp.clay.util;

import com.hp.jcore.util.Abortable;

public class TaskedThread extends Thread {

    private final Abortable task;

    public TaskedThread(Abortable task, String name, ThreadGroup group, int priority, boolean daemon,
                        Object unused) {
        super(group, task, name);
        this.task = task;
        setPriority(priority);
        setDaemon(daemon);
    }

    /** Aborts the task and interrupts the thread running it. */
    public boolean abort() {
        boolean aborted = task.abort();
        interrupt();
        return aborted;
    }
}
