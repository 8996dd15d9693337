/*
 * Remote RMI interface through which the deploy server reaches a host agent: it reads the agent's
 * system environment, lists components and their status, and reads or replaces configurations.
 * Every method takes a ServiceDescriptor as its first argument, and every call can fail with
 * authentication, timeout, availability or service errors as well as RemoteException.
 */
package com.hp.sanmgr.cs.deploy.server;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.StatusContainer;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.FailedPersistanceOperationException;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Set;

/**
 * Extending Remote makes this usable as an RMI stub type, which is why every method must declare
 * RemoteException.
 */
public interface HostAgentProxyIF extends Remote {
  public SystemEnvironment getSystemEnvironment(ServiceDescriptor aService)
    throws IllegalArgumentException, InvalidAuthenticationException,
    IOException, RemoteException, ServiceFailureException,
    ServiceNotAvailableException, TimeOutExpiredException;
  public Configuration getConfiguration(ServiceDescriptor aService,
					Descriptor aDescriptor)
    throws IllegalArgumentException, InvalidAuthenticationException,
    IOException, RemoteException, ServiceFailureException,
    ServiceNotAvailableException, TimeOutExpiredException;
  /**
   * Returns a raw Set; callers cast its elements themselves.
   */
  public Set getComponentNames(ServiceDescriptor aService)
    throws IllegalArgumentException, InvalidAuthenticationException,
    IOException, RemoteException, ServiceFailureException,
    ServiceNotAvailableException, TimeOutExpiredException;
  /**
   * Unlike the three methods above, this one does not declare IOException.
   */
  public StatusContainer getComponentStatus(ServiceDescriptor aService,
					    String aName)
    throws IllegalArgumentException, InvalidAuthenticationException,
    RemoteException, ServiceFailureException, ServiceNotAvailableException,
    TimeOutExpiredException;
  /**
   * Only this method declares FailedPersistanceOperationException, and it reports its outcome as a
   * boolean as well as through exceptions.
   */
  public boolean setConfiguration(ServiceDescriptor aService,
				  Configuration aConfig)
    throws IllegalArgumentException, FailedPersistanceOperationException,
    InvalidAuthenticationException, RemoteException, ServiceFailureException,
    ServiceNotAvailableException, TimeOutExpiredException;
}
