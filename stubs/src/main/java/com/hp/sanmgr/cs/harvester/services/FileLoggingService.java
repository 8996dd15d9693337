// Stand-in for the message engine's logging service: appends messages up to a level to a file.
package com.hp.sanmgr.cs.harvester.services;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLoggingService implements LoggingService {

    private final File file;
    private final int threshold;

    /** Logs messages of the level or below (0 critical to 7 debug) to the file. */
    public FileLoggingService(File file, int threshold) {
        this.file = file;
        this.threshold = threshold;
        file.getAbsoluteFile().getParentFile().mkdirs();
    }

    public void log(int level, String message) {
        log(level, message, null);
    }

    public synchronized void log(int level, String message, Throwable cause) {
        if (level > threshold) {
            return;
        }
        try {
            PrintWriter out = new PrintWriter(new FileWriter(file, true));
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + level + " ["
                    + Thread.currentThread().getName() + "] " + message);
            if (cause != null) {
                cause.printStackTrace(out);
            }
            out.close();
        } catch (IOException e) {
            System.err.println(message);
        }
    }
}
