// Stand-in for the configuration framework's remote interface of a configurable component.
package com.hp.sanmgr.cs.cfg.framework;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Configurable extends Remote {
    Configuration getConfiguration(Descriptor descriptor) throws RemoteException;

    boolean setConfiguration(Configuration configuration) throws RemoteException;
}
