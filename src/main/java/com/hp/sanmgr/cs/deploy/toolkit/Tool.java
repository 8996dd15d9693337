package com.hp.sanmgr.cs.deploy.toolkit;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;

import java.util.Map;

/**
 * Abstract interface for all tools. Tools are executable programs that
 * perform a specific task for deployment (e.g. login to the system,
 * install a package). 
 * <p>
 * Tools are loaded and provided to deployments by {@link DeployToolkit}
 * implementations. 
 * </p>
 * @see com.hp.sanmgr.cs.deploy.toolkit.DeployToolkit
 * 
 */
public interface Tool extends Comparable
{
    /**
     * Performs clean up actions, e.g. close connections, undo changes, etc.
     * 
     * @param environment the system environment
     */
    public boolean cleanUp(SystemEnvironment environment) 
                                    throws IllegalArgumentException;
    
    /**
     * Returns the tool's description and its functionality, the platform 
     * and version of the OS the tool can handle.
     * 
     * @return the tool description
     */
    public ToolDescription getDescription();
    
    /**
     * Returns debug messages from the last execution of the tool.
     * 
     * @return a string with debug messages
     */
    public String getDebugMessages();
    
    /**
     * Returns the priority for that tool. If a toolkit contains more than 
     * one tool for the same function and OS, it first uses the tool that 
     * the highest priority.
     * 
     * @return the priority
     */
    public int getPriority();

    /**
     * Returns the timeout value in milliseconds. The sub-timeouts for connection 
     * respectively command timeouts can't exceed this value.
     * 
     * @return  the timeout value
     */
    public long getTimeout();
    
    
    /**
     * Initializes the tool with configuration information.
     *
     * @param configMap A populated map of the configuration parameters found
     *                      in the "CONFIG" database subkey of properties database
     *                      pertaining to the plugin. If no subkey exists in
     *                      database, the argument may be null.
     */
    public void initialize(Map configMap);
    
    /**
     * Query the plugin. Check to see if the plugin, in the current
     * configuration, is capable of operating on the system. This
     * may involve contacting the server node by using a connection
     * object obtained from {@link com.hp.sanmgr.cs.harvester.services.ConnectionService}.
     * <p>
     * Returns <code>true</code> if the plugin supports the operating
     * system on which it is running; <code>false</code> otherwise.
     *
     * @param environment the system environment
     * 
     * @return <code>true</code> if valid for the execution environment.
     */
    public boolean isValid(SystemEnvironment environment) 
                               throws IllegalArgumentException, 
                                      InvalidAuthenticationException, 
                                      ServiceFailureException, 
                                      ServiceNotAvailableException, 
                                      TimeOutExpiredException;
    
    /**
     * Sets the timeout value in milliseconds. The sub-timeouts for connection 
     * respectively command timeouts can't exceed this value.
     * 
     * @param millis time in milliseconds the tool is allowed run
     * 
     * @return  false, if sub-timeout exceed the time
     */
    public boolean setTimeout(long millis);
}
