// Stand-in for the framework's logger factory: while a default factory is prepared with a stream
// and a threshold, the loggers it hands out write there; without one they write nothing.
package com.hp.sanmgr.cs.util.logger;

import com.hp.jcore.framework.ClientComponentMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LoggerFactory {

    private static LoggerFactory defaultFactory;

    private final OutputStream out;
    private final Threshold threshold;

    private LoggerFactory(OutputStream out, Threshold threshold) {
        this.out = out;
        this.threshold = threshold;
    }

    public static synchronized LoggerFactory getDefaultLoggerFactory() {
        return defaultFactory;
    }

    public static synchronized void prepareDefaultLoggerFactory(OutputStream out, Threshold threshold) {
        defaultFactory = new LoggerFactory(out, threshold);
    }

    /** A default factory for a client: appends to ./logs/client.log, making ./logs when needed. */
    public static synchronized void prepareDefaultLoggerFactory(ClientComponentMgr componentMgr) throws IOException {
        File dir = new File("logs");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create the log folder " + dir.getAbsolutePath());
        }
        prepareDefaultLoggerFactory(new FileOutputStream(new File(dir, "client.log"), true), Threshold.HEAVY);
    }

    public static synchronized void unprepareDefaultLoggerFactory() {
        defaultFactory = null;
    }

    public static synchronized LoggerIF getLoggerUsingDefaultLoggerFactory(String category, String propertyKey,
                                                                          String tracerName) {
        if (defaultFactory == null) {
            return new NullLogger();
        }
        return new StreamLogger(category, defaultFactory.out, defaultFactory.threshold);
    }
}
