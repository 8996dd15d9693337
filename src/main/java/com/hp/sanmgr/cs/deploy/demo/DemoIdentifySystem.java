package com.hp.sanmgr.cs.deploy.demo;

import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.sequence.SystemIdSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.server.handlers.AbstractDeployContentHandler;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>A demo deploy content handler implementation, responsible for
 * identifying a given system by authenticating it against the demo hosts
 * information instead of contacting an agent on the system.  On success the
 * system environment is updated with the demo host's operating system, id,
 * properties and a fixed set of installed packages.</p>
 */
public class DemoIdentifySystem extends AbstractDeployContentHandler 
{			

    // Constructor
    public DemoIdentifySystem(SystemEnvironment aSystem, DeployServer aDeployServer,
			  LoggingService aLoggingService) 
    {
	
	// Working space of 512KB, since 512L * 1024L = 524,288 bytes, in the same form as the other
	// demo handlers.
	super(512L * 1024L, 8, 
	      "Identify system", "Identify system",
	      aSystem, aDeployServer, aLoggingService);
	
    }
    

    // Overrides begin() of the superclass.
    public void begin() throws AbortedException 
    {
	
	super.begin();
	
	// Perform identification of the system.
	boolean identifySuccessful = false;
	
	advanceStage();
	
	// Identification reads the host name from the id, so a missing id stops the handler here.
	// fail() runs before the throw so the handler is marked failed as well as aborted.
	if(getSystem().getId() == null) 
	{	    
	    logMessage(1,
		       2,
		       "INVALID_ID",
		       "A critical failure has occurred. No system ID "
                            + "associated with system environment. Can not "
                            + "continue to perform authentication.");

            fail();
            throw new AbortedException("INVALID_ID");
        }

	// Log that we're starting the identification process.
	logMessage(5,
		    0,
		    "BEGIN",
		    "Starting system identification for system '"
		    + getSystem().getId() + "'.");

	// Report the network verification step; the demo does not
	// actually contact the system.
	logMessage(5,
		    0,
		    "VALIDATE_BEGIN",
		    "Verify network communication to host system '"
		    + getSystem().getId() + "'.");
	// This stage stands in for the network check; the demo never contacts the host.
	advanceStage();
	
	logMessage(5,
		   0,
		   "VALIDATE_END",
		   "Finished verifying network communication to system '"
		   + getSystem().getId() + "'.");

	logMessage(5,
		   0,
		   "IDENTIFY_BEGIN",
		   "Verifying login and OS of host system '"
		   + getSystem().getId() + "'.");

	// Perform identification process!
	identifySuccessful = identifyUsingDemoHostsInfo();
	getSystem().getOperatingSystem().getId();

	logMessage(5,
		   0,
		   "IDENTIFY_END",			   
		   "Completed identification of system '" 
		   + getSystem().getId() + "'.");
	advanceStage();
	
	// Based upon identification success, update system 
	// environment information as necessary.
	if(identifySuccessful) 
	{
	
	    logMessage(5,
		       0,
		       "UPDATE_RECORD",
		       "Updating the system environment database for "
		       + "known installed packages on system '"
		       + getSystem().getId() + "'.");
	}
	else 
	{		
	    // Unlike a missing id, a failed identification throws nothing: END is still logged and
	    // end() still runs.
	    logMessage(1,
		       2,
		       "IDENTIFY_FAILED",
		       "A critical failure has occurred. System '" +
		       getSystem().getId() + "' could not be " +
		       "successfully identified.");
	    fail();
	}

	logMessage(5,
		   0,
		   "END",
		   "Completed system identification for system '"
		   + getSystem().getId() + "'.");

	end();	
    }

    // Overrides createSequence() of the superclass.
    protected Sequence createSequence() 
    {
	return new SystemIdSequence();
    }

    /**
     * Method to identify the system through the demo hosts info file.
     */
    private boolean identifyUsingDemoHostsInfo()
	throws AbortedException
    {
	boolean success = false;
	
	logMessage(5,
		   0,			    
		   "AGENT_ID_BEGIN",
		   "Contacting Demo Host information file for the following host: '" + getSystem().getId() + "'.");
	
	SystemEnvironment systemPassedIn = getSystem();

	Login login = systemPassedIn.getLogin();
	SystemId sysId = systemPassedIn.getId();

	String user = login.getUserName();
	String password = login.getPassword();
	String hostName = sysId.getHostName();

	// User name and password from the system's login, with the host name from its id, must match
	// an entry in the demo hosts list.
	if (DemoHostsInfo.authenticateHost(user, password, hostName))
	{    
	    logMessage(5,
		       0,					       
		       "AGENT_ID_END",
		       "Successfully authenticated host from demo list" + getSystem().getId() + "'.");

	    // The demo host's operating system and id replace the ones passed in, so every later
	    // message shows the demo host's id.
	    SystemEnvironment system = DemoHostsInfo.getHostSystemEnvironment(hostName);
	    
	    getSystem().setOperatingSystem(system.getOperatingSystem());
	    getSystem().setId(system.getId());
	    
	    // Both packages carry the demo host's operating system and Version.ANY_VERSION.
	    InstallPackage p1 = new InstallPackage(
		    "HPOVSAMHA", system.getOperatingSystem(), Version.ANY_VERSION);
	    InstallPackage p2 = new InstallPackage(
		    "HPOVSAMJR", system.getOperatingSystem(), Version.ANY_VERSION);
	    Set installPs = new HashSet();
	    installPs.add(p1);
	    installPs.add(p2);
	    // The one set is handed to both the demo environment and this system.
	    system.setPackages(installPs);
	    getSystem().setPackages(installPs);
	    getSystem().getProperties().addAll(system.getProperties());

	    // Written after the demo host's properties are merged. AGENT_AVAILABLE is false because no
	    // agent is contacted, and SYSTEM_ID_TIME records when identification finished.
	    getSystem().getProperties().setBoolean("AGENT_AVAILABLE", false);
	    getSystem().getProperties().setTime("SYSTEM_ID_TIME", new Date());
	    
	    // If the update is refused, records are not flushed. begin() then logs IDENTIFY_FAILED and
	    // calls fail().
	    if(!updateSystemEnvironment(getSystem()))
	    {
		return false;
	    }
	    
	    flushRecords();
	    return true;
	    
	} else
	{
	    return false;
	}
    }		

    // Overrides toString() in class Object.
    public String toString() 
    {	
	return "Identify system '"
	    + getSystem().getId() 
	    + "' via the deploy "
	    + "agent, and if necessary using administrative tools.";
    }
}
