// Stand-in for the framework's remote switch of a component.
package com.hp.sanmgr.cs.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ComponentEnablerIF extends Remote {
    void enable(boolean enable) throws RemoteException;

    boolean isEnabled() throws RemoteException;
}
