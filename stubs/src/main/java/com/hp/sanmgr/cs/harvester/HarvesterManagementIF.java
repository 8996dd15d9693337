// Stand-in for the message engine's remote interface of a harvester.
package com.hp.sanmgr.cs.harvester;

import com.hp.sanmgr.cs.harvester.messages.Message;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface HarvesterManagementIF extends Remote {
    void handle(Message message) throws RemoteException;

    void shutdown() throws RemoteException;
}
