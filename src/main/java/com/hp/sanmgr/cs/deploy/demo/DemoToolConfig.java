package com.hp.sanmgr.cs.deploy.demo;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.sequence.ConfigSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.server.handlers.AbstractDeployContentHandler;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.util.Collection;

/**
 * <p>A demo deploy content handler implementation, responsible for
 * simulating agent configuration and control operations (authentication,
 * communication IP address, starting, stopping and restarting the agent)
 * performed on a client system via administrative tools.</p>
 */
public class DemoToolConfig extends AbstractDeployContentHandler
{	
    private boolean abort; 
    
    /**
     * Authenticate with the given server id's.
     */
    private boolean authenticateServer;

    /**
     * Configure communication IP address.
     */
    private boolean setCommIp;

    /**
     * Start the agent, if not already started.
     */
    private boolean startAgent;

    /**
     * Stop the agent, if not already stopped.
     */
    private boolean stopAgent;

    /**
     * Stop the agent (if running) and then start the agent.
     */
    private boolean restartAgent;

    /**
     * Collection of server to which the agent on this system 
     * authenticate with.
     */
    private Collection serverIds;

    /**
     * String representing the IP address on which the agent
     * should communicate.
     */
    private String commIp;

    /**
     * Constructor.
     */
    public DemoToolConfig(SystemEnvironment environment, 
			  LoggingService loggingService,
			  DeployServer deployServer) 
    {

	// Working space of 64KB, since 64 * 1024 = 65,536 bytes.
	super(
	        64 * 1024,  // Reserve 64KB of working space.
		1,
		"Update agent installed packages",
		"Update agent installed packages",
		environment, // Reference to the current system environment.
		deployServer, // The deploy server broadcaster
		loggingService);
    }     
    

    // Overrides begin() of the superclass.
    public void begin() 
	throws AbortedException 
    {	

	// Nothing is configured or controlled here. One stage is advanced and TOOL_SUCCESS is logged
	// in every case.
	logMessage(5, 
		   0,
		   "TOOL_BEGIN",
		   "Tool based agent configuration and control "
 		    + "operations for system '"
		    + getSystem().getId()
		    + "' beginning.");

	// Advance a stage to represent the agent configuration.
	advanceStage();
 
	logMessage(5, 
		   0,
		   "TOOL_SUCCESS",
		   "Agent configuration and control operations "
		   + "for system '"
                    + getSystem().getId()
		    + "' were performed successfully.");
	
	logMessage(5, 
		  0,
		   "TOOL_END",
		   "Tool based agent configuration and control "
		   + "operations for system '"
		   + getSystem().getId()
		   + "' has completed.");
    }
    

    // Overrides createSequence() of the superclass.
    public Sequence createSequence() 
    {
	return new ConfigSequence();
    }
    
    /**
     * Returns a String representation of this deploy handler.
     */
    public String toString() 
    {
	// Each set flag adds one sentence ending in a space, in the order authenticate, IP, start,
	// stop, restart. With no flags set the result is an empty string. A null commIp or serverIds
	// prints as "null". Setting both stopAgent and restartAgent gives both sentences.
	StringBuffer buffer = new StringBuffer();
	if (authenticateServer)
	    buffer.append("Authenticate system(s) '")
		.append(serverIds)
		.append("' on system '")
		.append(getSystem().getId())
		.append("' via administrative tools. ");
	
	if (setCommIp)
	    buffer.append("Configure communication IP address on system '")
		.append(getSystem().getId())
		.append("' to be '")
		.append(commIp)
		.append("' via administrative tools. ");
	
	if (startAgent)
	    buffer.append("Start agent on system '")
		.append(getSystem().getId())
		.append("' via administrative tools. ");

	if (stopAgent)
	    buffer.append("Stop agent on system '")
		.append(getSystem().getId())
		.append("' via administrative tools if currently active. ");
	
	if (restartAgent)
	    buffer.append("Restart agent on system '")
		.append(getSystem().getId())
		.append("' via administrative tools. ");

	return buffer.toString();
    }
}
