// Stand-in for the message engine's logging service. Levels run from 0 (critical) to 7 (debug).
package com.hp.sanmgr.cs.harvester.services;

public interface LoggingService {
    void log(int level, String message);

    void log(int level, String message, Throwable cause);
}
