// Stand-in for the framework logger that writes nothing.
package com.hp.sanmgr.cs.util.logger;

public class NullLogger extends StreamLogger {
    public NullLogger() {
        super(null, null, null);
    }
}
