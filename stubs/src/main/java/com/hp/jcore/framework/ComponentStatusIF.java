// Stand-in for the component framework's remote status query of a component.
package com.hp.jcore.framework;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ComponentStatusIF extends Remote {
    StatusContainer getComponentStatus(boolean probe) throws RemoteException;

    long getSuggestedTimeout() throws RemoteException;
}
