// Stand-in for the message engine's connection error: the host refused the session.
package com.hp.sanmgr.cs.harvester.services;

import java.io.IOException;

public class ServiceConnectionRefused extends IOException {
    public ServiceConnectionRefused(String message) {
        super(message);
    }
}
