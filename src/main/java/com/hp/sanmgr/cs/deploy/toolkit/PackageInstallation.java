/*
 * Declares the package-management operations a tool can offer on a target system: environment
 * checks, copying and deleting depots, installing, updating and removing packages, migrating a
 * legacy agent, and locking. As a Tool, an implementation is built by ToolDefinition through
 * reflection. It therefore needs a declared constructor taking a ToolDescription, an int priority,
 * a long timeout, the connection, event and logging services and a PropertyDB config.
 * DeployToolkit hands it out only when its description is compatible with the request. Every
 * operation receives the SystemEnvironment to act on and declares the same set of exceptions.
 */
package com.hp.sanmgr.cs.deploy.toolkit;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;

/**
 * Command for management of packages. 
 * 
 */
public interface PackageInstallation extends Tool
{
    /**
     * Name for requesting this kind of tool; ToolDescription.isCompatible matches names by exact,
     * case-sensitive String equality, so a definition file's NAME entry must be spelled
     * identically to be found.
     */
    public static final String NAME = "PackageInstallation";
    
    /**
     * Returns an ActionResult rather than a boolean. Like every operation here it declares
     * authentication, service-failure, availability and timeout exceptions;
     * IllegalArgumentException is unchecked, so listing it only documents it.
     */
    public ActionResult environmentCheck(SystemEnvironment environment,
                                         DeployPackage agentPackage) 
                                                 throws IllegalArgumentException, 
                                                        InvalidAuthenticationException, 
                                                        ServiceFailureException, 
                                                        ServiceNotAvailableException, 
                                                        TimeOutExpiredException;
    
    /**
     * Copying and deleting a depot report their outcome only as a boolean, and both take a
     * DeployPackage.
     */
    public boolean copyDepot(SystemEnvironment environment,
                             DeployPackage packageToCopy) 
                                        throws  IllegalArgumentException, 
                                                InvalidAuthenticationException, 
                                                ServiceFailureException, 
                                                ServiceNotAvailableException, 
                                                TimeOutExpiredException;
    
    public boolean deleteDepot(SystemEnvironment environment,
                               DeployPackage packageToDelete) 
                                        throws IllegalArgumentException, 
                                               InvalidAuthenticationException, 
                                               ServiceFailureException, 
                                               ServiceNotAvailableException, 
                                               TimeOutExpiredException;

    /**
     * Installing and updating both work from a DeployPackage and return an ActionResult.
     */
    public ActionResult installPackage(SystemEnvironment environment,
                                 DeployPackage packageToInstall) 
                                    throws IllegalArgumentException, 
                                           InvalidAuthenticationException, 
                                           ServiceFailureException, 
                                           ServiceNotAvailableException, 
                                           TimeOutExpiredException;
    
    /**
     * Takes the lock id as a plain String, the same type lockId returns, and reports the outcome
     * as a boolean.
     */
    public boolean lock(SystemEnvironment environment, 
                        String existingLockID) 
                              throws  IllegalArgumentException, 
                                      InvalidAuthenticationException, 
                                      ServiceFailureException, 
                                      ServiceNotAvailableException, 
                                      TimeOutExpiredException;
    
    public String lockId(SystemEnvironment environment) 
                            throws  IllegalArgumentException, 
                                    InvalidAuthenticationException, 
                                    ServiceFailureException, 
                                    ServiceNotAvailableException, 
                                    TimeOutExpiredException;
    
    /**
     * Unlike the package operations, migration takes only the environment and no package.
     */
    public ActionResult migrateLegacyAgent(SystemEnvironment environment) 
                                throws  IllegalArgumentException, 
                                        InvalidAuthenticationException, 
                                        ServiceFailureException, 
                                        ServiceNotAvailableException, 
                                        TimeOutExpiredException;

    /**
     * Removal takes an InstallPackage, not the DeployPackage that install and update use.
     */
    public ActionResult removePackage(SystemEnvironment environment, 
                                InstallPackage packageToRemove) 
                                   throws IllegalArgumentException, 
                                          InvalidAuthenticationException, 
                                          ServiceFailureException, 
                                          ServiceNotAvailableException, 
                                          TimeOutExpiredException;
    
    public ActionResult updatePackage(SystemEnvironment environment,
                                 DeployPackage agentPackage) 
                                    throws IllegalArgumentException, 
                                           InvalidAuthenticationException, 
                                           ServiceFailureException, 
                                           ServiceNotAvailableException, 
                                           TimeOutExpiredException;
    
    /**
     * Takes only the environment and no lock id, unlike lock.
     */
    public boolean unLock(SystemEnvironment environment) 
                                 throws IllegalArgumentException, 
                                        InvalidAuthenticationException, 
                                        ServiceFailureException, 
                                        ServiceNotAvailableException, 
                                        TimeOutExpiredException;
}
