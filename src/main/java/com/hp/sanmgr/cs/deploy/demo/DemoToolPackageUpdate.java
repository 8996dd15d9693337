package com.hp.sanmgr.cs.deploy.demo;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.sequence.InstallSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.server.handlers.AbstractDeployContentHandler;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.util.List;

/**
 * <p>A demo deploy content handler implementation, responsible for
 * simulating the update of installed packages on a client system via
 * administrative tools.  The update itself is represented by a short
 * pause.</p>
 */
public class DemoToolPackageUpdate extends AbstractDeployContentHandler
{	
    /**
     * Packages to update on the system.
     */
    private List allInstalls;
    
    private List remainingInstalls;
   
    private boolean abort;

    /**
     * Constructor.
     */
    public DemoToolPackageUpdate(SystemEnvironment environment, 
			  LoggingService loggingService,
			  DeployServer deployServer,
			  List installations,
			  boolean abortOnFailure) 
    {

	// Working space of 1MB, since 1 * 1024 * 1024 = 1,048,576 bytes.
	super(
	        1 * 1024 * 1024,  // Reserve 1MB of working space.
		16,
		"Update agent installed packages",
		"Update agent installed packages",
		environment, // Reference to the current system environment.
		deployServer, // The deploy server broadcaster
		loggingService);
	allInstalls = installations;
	abort = abortOnFailure;
    }     
    

    // Overrides begin() of the superclass.
    public void begin() 
	throws AbortedException 
    {	
	super.begin(); 
	
	logMessage(5, 
		   0,
		   "BEGIN",
		   "Tool based package update for system '"
 		    + getSystem().getId()
		    + "' beginning.");

	// Perform dummy pause to represent agent deployment.
	advanceStage();
	try
	{
	    // The 300 ms pause is the whole update. An interrupt only cuts it short, so end() and
	    // flushRecords() still run.
	    Thread.sleep(300);
	}
	catch (InterruptedException e)
	{
	}
	
	// The dummy pause for now ends here!
	end();
	flushRecords();
	
	logMessage(5, 
		  0,
		   "END",
		   "Tool based package update for system '"
		   + getSystem().getId()
		   + "'has completed.");
    }
    
    /**
     * Always reports success, since no tool is run.
     */
    protected boolean toolUpdate() 
	throws AbortedException {

	boolean success = true;
	return success;
    } 

    public Sequence createSequence() 
    {
	return new InstallSequence();
    }
    
    /**
     * Returns a String representation of this deploy handler.
     */
    public String toString() 
    {

	// The package list comes from the installations given to the constructor.
	return "Update packages on system '"
	    + getSystem().getId()
	    + "' via administrative tools. "
	    + createUpdateMessage(allInstalls);
    }
}
