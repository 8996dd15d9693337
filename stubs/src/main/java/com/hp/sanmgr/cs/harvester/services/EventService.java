// Stand-in for the message engine's event service: sends a message to the host's event server.
package com.hp.sanmgr.cs.harvester.services;

public interface EventService {
    void sendMessage(Object message);
}
