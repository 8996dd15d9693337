// Stand-in for the framework logger: writes the messages at or under its threshold, with the
// time, level and category, to a stream (nothing without a stream).
package com.hp.sanmgr.cs.util.logger;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StreamLogger implements LoggerIF {

    private final String category;
    private final PrintStream out;
    private final Threshold threshold;

    StreamLogger(String category, OutputStream out, Threshold threshold) {
        this.category = category;
        this.out = out == null ? null : new PrintStream(out, true);
        this.threshold = threshold;
    }

    private void log(Threshold level, String name, String message, Object detail) {
        if (out == null || level.level > threshold.level) {
            return;
        }
        synchronized (out) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + name + " " + category
                    + ": " + message + (detail instanceof String ? " (" + detail + ")" : ""));
            if (detail instanceof Throwable) {
                ((Throwable) detail).printStackTrace(out);
            }
        }
    }

    public void always(String m) { log(Threshold.ALWAYS, "ALWAYS", m, null); }
    public void always(String m, String where) { log(Threshold.ALWAYS, "ALWAYS", m, where); }
    public void always(String m, Throwable t) { log(Threshold.ALWAYS, "ALWAYS", m, t); }
    public void always(Throwable t, String m) { log(Threshold.ALWAYS, "ALWAYS", m, t); }
    public void major(String m) { log(Threshold.MAJOR, "MAJOR", m, null); }
    public void major(String m, String where) { log(Threshold.MAJOR, "MAJOR", m, where); }
    public void major(String m, Throwable t) { log(Threshold.MAJOR, "MAJOR", m, t); }
    public void major(Throwable t, String m) { log(Threshold.MAJOR, "MAJOR", m, t); }
    public void minor(String m) { log(Threshold.MINOR, "MINOR", m, null); }
    public void minor(String m, String where) { log(Threshold.MINOR, "MINOR", m, where); }
    public void minor(String m, Throwable t) { log(Threshold.MINOR, "MINOR", m, t); }
    public void minor(Throwable t, String m) { log(Threshold.MINOR, "MINOR", m, t); }
    public void light(String m) { log(Threshold.LIGHT, "LIGHT", m, null); }
    public void light(String m, String where) { log(Threshold.LIGHT, "LIGHT", m, where); }
    public void light(String m, Throwable t) { log(Threshold.LIGHT, "LIGHT", m, t); }
    public void light(Throwable t, String m) { log(Threshold.LIGHT, "LIGHT", m, t); }
    public void medium(String m) { log(Threshold.MEDIUM, "MEDIUM", m, null); }
    public void medium(String m, String where) { log(Threshold.MEDIUM, "MEDIUM", m, where); }
    public void medium(String m, Throwable t) { log(Threshold.MEDIUM, "MEDIUM", m, t); }
    public void medium(Throwable t, String m) { log(Threshold.MEDIUM, "MEDIUM", m, t); }
    public void heavy(String m) { log(Threshold.HEAVY, "HEAVY", m, null); }
    public void heavy(String m, String where) { log(Threshold.HEAVY, "HEAVY", m, where); }
    public void heavy(String m, Throwable t) { log(Threshold.HEAVY, "HEAVY", m, t); }
    public void heavy(Throwable t, String m) { log(Threshold.HEAVY, "HEAVY", m, t); }
}
