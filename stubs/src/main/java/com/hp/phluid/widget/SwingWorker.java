// Stand-in for the client framework's background task of a Swing client: construct() runs on its
// own thread once start() is called; finished() then runs on the event thread.
package com.hp.phluid.widget;

import javax.swing.SwingUtilities;

public abstract class SwingWorker {

    private Object value;
    private Thread thread;

    public abstract Object construct();

    public void finished() {
    }

    public synchronized void start() {
        thread = new Thread(() -> {
            Object result = construct();
            synchronized (SwingWorker.this) {
                value = result;
            }
            SwingUtilities.invokeLater(SwingWorker.this::finished);
        });
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void interrupt() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    public synchronized Object get() {
        return value;
    }
}
