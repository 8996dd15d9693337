/*
 * Declares the operations a tool offers for controlling the agent service on a target system:
 * checking whether it is active, starting, stopping and restarting it, setting its communication
 * IP and authenticating a server. Every operation takes the SystemEnvironment to act on, returns a
 * boolean and declares the same exception set. Implementations are created through
 * ToolDefinition's reflective constructor like any other Tool.
 */
package com.hp.sanmgr.cs.deploy.toolkit;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;

/**
 * Command for stopping and starting services.
 * 
 */
public interface ServiceControl extends Tool
{
    /**
     * Tool name for this interface; a request matches only definitions whose NAME equals this
     * string exactly.
     */
    public static final String NAME   = "ServiceControl";
    
    /**
     * Takes the server identifier as a String alongside the environment; the boolean result
     * reports the outcome.
     */
    public boolean authenticateServer(SystemEnvironment envrionment, String serverId) 
                                         throws IllegalArgumentException, 
                                                InvalidAuthenticationException, 
                                                ServiceFailureException, 
                                                ServiceNotAvailableException, 
                                                TimeOutExpiredException;

    /**
     * Needs nothing beyond the environment, as do restart, start and stop.
     */
    public boolean isAgentActive(SystemEnvironment environment) 
                                                throws IllegalArgumentException, 
                                                       InvalidAuthenticationException, 
                                                       ServiceFailureException, 
                                                       ServiceNotAvailableException, 
                                                       TimeOutExpiredException;

    /**
     * Restart is declared as an operation of its own, separate from stop and start.
     */
    public boolean restartAgent(SystemEnvironment environment) 
                                                throws IllegalArgumentException, 
                                                       InvalidAuthenticationException, 
                                                       ServiceFailureException, 
                                                       ServiceNotAvailableException, 
                                                       TimeOutExpiredException;
    
    /**
     * The agent IP is passed as a String, and this interface fixes no format for it.
     */
    public boolean setCommIP(SystemEnvironment environment, String agentIp) 
                                                throws IllegalArgumentException, 
                                                       InvalidAuthenticationException, 
                                                       ServiceFailureException, 
                                                       ServiceNotAvailableException, 
                                                       TimeOutExpiredException;
    
    public boolean startAgent(SystemEnvironment environment) 
                                                throws IllegalArgumentException, 
                                                       InvalidAuthenticationException, 
                                                       ServiceFailureException, 
                                                       ServiceNotAvailableException, 
                                                       TimeOutExpiredException;
    
    /**
     * Stop mirrors start, with the same parameter, the same boolean result and the same declared
     * exceptions.
     */
    public boolean stopAgent(SystemEnvironment environment) 
                                                throws IllegalArgumentException, 
                                                       InvalidAuthenticationException, 
                                                       ServiceFailureException, 
                                                       ServiceNotAvailableException, 
                                                       TimeOutExpiredException;
}
