// Stand-in for the component framework's base of remote objects: exported when constructed.
package com.hp.jcore.framework;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class JCoreUnicastRemoteObject extends UnicastRemoteObject {

    protected JCoreUnicastRemoteObject() throws RemoteException {
    }

    protected JCoreUnicastRemoteObject(int port) throws RemoteException {
        super(port);
    }
}
