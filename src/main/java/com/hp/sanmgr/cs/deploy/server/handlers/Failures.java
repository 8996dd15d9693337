package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.toolkit.Tool;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a utility class used to transfer detailed exception information 
 * on how failures or errors occurred during a deployment.  This information is 
 * useful for tracking down the cause of errors or failures and fixing them.
 *  
 * This class is package-protected to prevent other classes from accessing it.
 */
class Failures
{
	//-------------------------------------------------------------------------
    // Private attributes
	//-------------------------------------------------------------------------
	
	/** A list of tool => exception pairs resulting from time out expired exceptions. */
	private Map timeoutExpired = new HashMap();
	
	/** A list of tool => exception pairs resulting from service failure exceptions. */
	private Map serviceFailures = new HashMap();
	
	/** A list of tool => exception pairs resulting from service not available exceptions. */
	private Map serviceNotAvailable = new HashMap();
	
	/** A list of tool => exception pairs resulting from invalid authentication exceptions. */
	private Map invalidAuthentication = new HashMap();
	
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	
	/**
	 * Construct a new, empty <code>Failures</code> object.
	 */
	public Failures()
	{
	}
	
	
	//-------------------------------------------------------------------------
	// Public methods
	//-------------------------------------------------------------------------

	/**
	 * Adds an instance of an <code>InvalidAuthenticationException</code> to the 
	 * failures for the given tool.
	 * 
	 * @param tool The tool that experienced the authentication problem. 
	 * @param exception The authentication exception.
	 */
	public void addInvalidAuthentication(Tool tool, InvalidAuthenticationException exception)
	{
		// Map.put keeps one entry per tool, so a second authentication failure for the same tool
		// replaces the first. The other add methods follow the same rule for their own kind of
		// failure.
		invalidAuthentication.put(tool, exception);
	}	
	
	/**
	 * Adds an instance of an <code>ServiceNotAvailableException</code> to the 
	 * failures for the given tool.
	 * 
	 * @param tool The tool that experienced the service not available problem. 
	 * @param exception The service not available exception.
	 */
	public void addServiceNotAvailable(Tool tool, ServiceNotAvailableException exception)
	{
		serviceNotAvailable.put(tool, exception);
	}

	/**
	 * Adds an instance of an <code>ServiceFailureException</code> to the 
	 * failures for the given tool.
	 * 
	 * @param tool The tool that experienced the service failure. 
	 * @param exception The service failure exception.
	 */	
	public void addServiceFailure(Tool tool, ServiceFailureException exception)
	{
		serviceFailures.put(tool, exception);
	}

	/**
	 * Adds an instance of an <code>TimeOutExpiredException</code> to the 
	 * failures for the given tool.
	 * 
	 * @param tool The tool that experienced the timeout. 
	 * @param exception The timeout exception.
	 */
	public void addTimeoutExpired(Tool tool, TimeOutExpiredException exception)
	{
		timeoutExpired.put(tool, exception);
	}
	
	/**
	 * Returns the list of <code>InvalidAuthenticationException</code> exceptions
	 * that occurred while deploying software or updates.
	 * 
	 * @return A list of <Tool, Exception> pairs for authentication failures.
	 */
	public Map getInvalidAuthentication()
	{
		// The live map is returned, not a copy, so entries a caller adds or removes change what
		// isInvalidAuthentication reports. Keys are Tool and values the matching exception type
		// only as long as callers put nothing else in; the other getters share this behaviour.
		return invalidAuthentication;
	}
	
	/**
	 * Returns the list of <code>ServiceNotAvailableException</code> exceptions
	 * that occurred while deploying software or updates.
	 * 
	 * @return A list of <Tool, Exception> pairs for service not available failures.
	 */
	public Map getServiceNotAvailable()
	{
		return serviceNotAvailable;
	}
	
	/**
	 * Returns the list of <code>ServiceFailureException</code> exceptions
	 * that occurred while deploying software or updates.
	 * 
	 * @return A list of <Tool, Exception> pairs for service failures.
	 */
	public Map getServiceFailure()
	{
		return serviceFailures;
	}

	/**
	 * Returns the list of <code>TimeOutExpiredException</code> exceptions
	 * that occurred while deploying software or updates.
	 * 
	 * @return A list of <Tool, Exception> pairs for timeout expiration failures.
	 */
	public Map getTimeoutExpired()
	{
		// The maps are raw, so callers must cast each key to Tool and each value to the exception
		// type its add method accepts.
		return timeoutExpired;
	}
	
	/**
	 * Returns <code>true</code> if there are <code>InvalidAuthenticationException</code>
	 * exceptions recorded.
	 *  
	 * @return <code>True</code> if there are exceptions recorded, 
	 *         <code>false</code> otherwise.
	 */
	public boolean isInvalidAuthentication()
	{
		// False for a new object; true once addInvalidAuthentication has run at least once, unless
		// a caller has since emptied the returned map.
		return (invalidAuthentication.size() > 0);
	}

	/**
	 * Returns <code>true</code> if there are <code>ServiceNotAvailableException</code>
	 * exceptions recorded.
	 *  
	 * @return <code>True</code> if there are exceptions recorded, 
	 *         <code>false</code> otherwise.
	 */
	public boolean isServiceNotAvailable()
	{
		return (serviceNotAvailable.size() > 0);
	}	
	
	/**
	 * Returns <code>true</code> if there are <code>ServiceFailureException</code>
	 * exceptions recorded.
	 *  
	 * @return <code>True</code> if there are exceptions recorded, 
	 *         <code>false</code> otherwise.
	 */
	public boolean isServiceFailure()
	{
		return (serviceFailures.size() > 0);
	}

	/**
	 * Returns <code>true</code> if there are <code>TimeOutExpiredException</code>
	 * exceptions recorded.
	 *  
	 * @return <code>True</code> if there are exceptions recorded, 
	 *         <code>false</code> otherwise.
	 */
	public boolean isTimeoutExpired()
	{
		// Each check looks at its own map only, so a timeout recorded for a tool says nothing
		// about the other three kinds of failure for that tool.
		return (timeoutExpired.size() > 0);
	}
}
