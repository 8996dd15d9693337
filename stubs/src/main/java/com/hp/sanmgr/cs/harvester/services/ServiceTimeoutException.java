// Stand-in for the message engine's connection error: the host did not answer in time.
package com.hp.sanmgr.cs.harvester.services;

import java.io.IOException;

public class ServiceTimeoutException extends IOException {
    public ServiceTimeoutException(String message) {
        super(message);
    }
}
