package com.hp.sanmgr.cs.deploy.agent;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.RemoteInputStreamIF;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The deploy agent's remote interface for the packages installed on its system.
 */
public interface InstallationIF extends Remote {

  /** Checks that the package fits on the system. */
  public ActionResult environmentCheck(InstallPackage aPackage)
    throws IllegalStateException, RemoteException;

  /** The system's environment, with its installed packages read anew. */
  public SystemEnvironment getEnvironment()
    throws IllegalStateException, RemoteException;

  /** The id of the server holding the system's lock; null if it is not locked. */
  public String lockId() throws IllegalStateException, RemoteException;

  public boolean lockSystem(String serverRuid)
    throws IllegalStateException, RemoteException;

  /** Receives the depot of a package. */
  public ActionResult transferPackage(DeployPackage aPackage, RemoteInputStreamIF depot)
    throws IllegalArgumentException, IllegalStateException, RemoteException;

  public boolean unlock() throws IllegalStateException, RemoteException;

  /** Starts the update; its result goes to the server's notify. */
  public boolean updateInstallation(ServiceDescriptor server, UpdateInstallation message)
    throws IllegalArgumentException, IllegalStateException, RemoteException;

  /** Runs the update and returns its result. */
  public ActionResult updateInstallation(Update update)
    throws IllegalArgumentException, IllegalStateException, RemoteException;
}
