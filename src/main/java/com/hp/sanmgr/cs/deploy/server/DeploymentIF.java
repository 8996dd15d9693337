package com.hp.sanmgr.cs.deploy.server;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

/**
 * The deployment server's remote interface: the managed systems, the packages
 * available for them, their history, and the requests it runs on them.
 */
public interface DeploymentIF extends Remote {

  /** Cancels the given queued or running actions; false if one of them is unknown. */
  public boolean cancelActions(List actions) throws RemoteException;

  /** The queued and running actions. */
  public Set getActions() throws RemoteException;

  /** The recorded history of a system, a list of records. */
  public List getAgentInstallation(SystemId system)
    throws IllegalArgumentException, RemoteException;

  /** The package sets with packages for the operating system. */
  public Set getAvailablePackageSets(OperatingSystem os) throws RemoteException;

  /** The packages available for the operating system. */
  public Set getAvailablePackages(OperatingSystem os)
    throws IllegalArgumentException, RemoteException;

  /** The operating systems packages are available for. */
  public Set getSupportedOperatingSystems() throws RemoteException;

  /** The stored environment of a system; null if it is unknown. */
  public SystemEnvironment getSystemEnvironment(SystemId system)
    throws IllegalArgumentException, RemoteException;

  /** The stored environments of all managed systems. */
  public Set getSystems() throws RemoteException;

  /** Queues a request; its progress and result are sent as events. */
  public void handle(DeployMessage message)
    throws IllegalArgumentException, RemoteException;

  public boolean isDemoOn() throws RemoteException;

  /** Called by an agent with the result an action waits for; false if none waits. */
  public boolean notify(SystemId system, ActionResult result)
    throws IllegalArgumentException, RemoteException;

  public boolean removeSystem(SystemId system) throws RemoteException;

  public boolean removeSystemHistory(SystemId system) throws RemoteException;

  public boolean setSystemEnvironment(SystemEnvironment environment)
    throws IllegalArgumentException, RemoteException;

  /** The id completed with its IP address. */
  public SystemId validateId(SystemId id)
    throws IllegalArgumentException, RemoteException;
}
