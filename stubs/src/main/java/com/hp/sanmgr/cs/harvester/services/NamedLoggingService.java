// Stand-in for the message engine's logger that wraps each message in a prefix and a postfix.
package com.hp.sanmgr.cs.harvester.services;

public class NamedLoggingService implements LoggingService {

    private final LoggingService base;
    private final String prefix;
    private final String postfix;

    public NamedLoggingService(LoggingService base, String prefix, String postfix) {
        this.base = base;
        this.prefix = prefix == null ? "" : prefix;
        this.postfix = postfix == null ? "" : postfix;
    }

    public void log(int level, String message) {
        base.log(level, prefix + message + postfix);
    }

    public void log(int level, String message, Throwable cause) {
        base.log(level, prefix + message + postfix, cause);
    }
}
