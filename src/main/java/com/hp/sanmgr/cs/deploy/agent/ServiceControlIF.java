package com.hp.sanmgr.cs.deploy.agent;

import com.hp.jcore.framework.ServiceDescriptor;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * ServiceControlIF.
 */
public interface ServiceControlIF extends Remote {

  /**
   * Shutdown the agent.
   */
  void shutdown() throws IllegalStateException, RemoteException;

  /**
   * Put the agent into framework mode.
   */
  boolean frameworkMode(ServiceDescriptor descriptor) throws IllegalArgumentException,
      IllegalStateException, RemoteException;

  /**
   * Restart the agent.
   */
  void restart(ServiceDescriptor descriptor) throws IllegalArgumentException, IllegalStateException,
      RemoteException;

  /** Reboot the system. */
  void reboot(ServiceDescriptor descriptor) throws IllegalArgumentException, IllegalStateException,
      RemoteException;
}
