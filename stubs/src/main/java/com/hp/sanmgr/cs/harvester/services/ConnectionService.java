// Stand-in for the message engine's connection service (members come with the server).
package com.hp.sanmgr.cs.harvester.services;

public interface ConnectionService {
}
