// Stand-in for the message engine's connection error: no host answers at the address.
package com.hp.sanmgr.cs.harvester.services;

import java.io.IOException;

public class ServiceConnectionUnavailable extends IOException {
    public ServiceConnectionUnavailable(String message) {
        super(message);
    }
}
