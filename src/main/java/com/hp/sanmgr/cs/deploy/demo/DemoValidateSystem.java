package com.hp.sanmgr.cs.deploy.demo;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.sequence.ValidateSystemSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.server.handlers.IdentifySystem;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>A demo deploy content handler implementation, responsible for
 * validating a given system.  After identifying the system it only reports
 * the verification of installed packages and the start of the agent,
 * without performing them.</p>
 *
 * @see IdentifySystem
 */
public class DemoValidateSystem extends IdentifySystem
{		 
    /**
     * Whether the agent should be started on the system.
     */
    private boolean startAgent;


    /**
     * Validated set of packages.
     */
    private Set expectedPackages;

    /**
     * Constructor.
     */
    public DemoValidateSystem(SystemEnvironment aSystem, 
			      DeployServer aDeployServer,
			      LoggingService aLoggingService,
			      boolean startAgentOnSystem) 
    {
	
	// The superclass does the real identification; this class only adds the demo validation
	// messages after it.
	super(aSystem, aDeployServer, aLoggingService);
	// Keep a copy of the expected packages.
	expectedPackages = new HashSet(aSystem.getPackages());
	startAgent = startAgentOnSystem;

    }
    

    // Overrides begin() of the superclass.
    public void begin() 
	throws AbortedException {
	
    	// Identification runs first. If it aborts, none of the validation messages below are
    	// logged.
    	super.begin();
	logMessage(5,
		   0,
		   "VALIDATE_PACKAGES_BEGIN",
			"DEMO: Verifying currently installed packages "
		   + "on host system '"
		   + getSystem().getId()
		   + "'.");
	// This stage stands for package verification; expectedPackages is never compared with
	// anything.
	advanceStage();
	logMessage(5,
		   0,
		   "VALIDATE_PACKAGES_END",
		   "DEMO: Finished verifying installed packages "
		   + "on system '"
		   + getSystem().getId()
		   + "'.");


	// Logged under the IDENTIFY_BEGIN key and whatever the value of startAgent; the agent is not
	// actually started.
	logMessage(5,
		   0,
		   "IDENTIFY_BEGIN",
		   "DEMO: Making sure the agent is started on system '"
		   + getSystem().getId()
		   + "'.");
	advanceStage();

	end();	
    }
    

    // Overrides createSequence() of the superclass.
    protected Sequence createSequence() 
    {
	return new ValidateSystemSequence();
    }
    
    /**
     * Returns a description of the validation operation performed
     * by this handler.
     */
    public String toString() 
    {
	return "DEMO: Validate system '"
	    + getSystem().getId() 
	    + "' via the deploy agent, and "
	    + "if necessary using administrative tools.";
    }
}
