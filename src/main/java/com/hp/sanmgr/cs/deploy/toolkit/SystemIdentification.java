/*
 * Declares the queries a tool uses to identify a target system: the operating system id, platform
 * and version, and the agent packages present. The first three correspond by name to the ID,
 * PLATFORM and VERSION entries DeployToolkit reads from a definition's OS section. A caller can
 * therefore build an OperatingSystem from them for comparison by ToolDescription.isCompatible.
 */
package com.hp.sanmgr.cs.deploy.toolkit;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;

import java.util.Map;

/**
 * Command for getting information about the operating of a system where 
 * commands should be executed.
 * 
 */
public interface SystemIdentification extends Tool
{
    /**
     * Tool name, matched by exact string equality in ToolDescription.isCompatible.
     */
    public static final String NAME = "SystemIdentification";
    
    /**
     * Returned as a String, the same type as the ID entry read from a definition's OS section.
     */
    public String getOperatingSystemId(SystemEnvironment environment) 
                                        throws IllegalArgumentException, 
                                               InvalidAuthenticationException, 
                                               ServiceFailureException, 
                                               ServiceNotAvailableException, 
                                               TimeOutExpiredException;
    
    public String getOperatingSystemPlatform(SystemEnvironment environment)
                                        throws IllegalArgumentException, 
                                               InvalidAuthenticationException, 
                                               ServiceFailureException, 
                                               ServiceNotAvailableException, 
                                               TimeOutExpiredException;
    
    /**
     * Returns a single Version, whereas a definition file may list several VERSION entries that
     * are collected into a set.
     */
    public Version getOperatingSystemVersion(SystemEnvironment environment)
                                        throws IllegalArgumentException, 
                                               InvalidAuthenticationException, 
                                               ServiceFailureException, 
                                               ServiceNotAvailableException, 
                                               TimeOutExpiredException;
    
    /**
     * Returns a raw Map; its key and value types are not fixed by this signature.
     */
    public Map getAgentPackages(SystemEnvironment environment)
                                throws IllegalArgumentException,
                                       InvalidAuthenticationException, 
                                       ServiceFailureException, 
                                       ServiceNotAvailableException, 
                                       TimeOutExpiredException;
}
