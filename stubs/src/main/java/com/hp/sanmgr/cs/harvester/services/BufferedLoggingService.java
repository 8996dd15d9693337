// Stand-in for the message engine's logger that also keeps every message it passes on.
package com.hp.sanmgr.cs.harvester.services;

public class BufferedLoggingService implements LoggingService {

    private final LoggingService delegate;
    private final StringBuffer buffer = new StringBuffer();

    public BufferedLoggingService(LoggingService delegate) {
        this.delegate = delegate;
    }

    public void log(int level, String message) {
        log(level, message, null);
    }

    public void log(int level, String message, Throwable cause) {
        synchronized (buffer) {
            buffer.append(message).append('\n');
            if (cause != null) {
                buffer.append(cause).append('\n');
            }
        }
        delegate.log(level, message, cause);
    }

    public String getBuffer() {
        synchronized (buffer) {
            return buffer.toString();
        }
    }
}
