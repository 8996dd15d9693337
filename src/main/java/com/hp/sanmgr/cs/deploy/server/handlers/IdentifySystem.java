package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.sequence.SystemIdSequence;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.toolkit.SystemIdentification;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deploy content handler that identifies a host system, first through the
 * deploy agent and, if that fails, through administrative logon based tools.
 */
public class IdentifySystem extends AbstractDeployContentHandler
{
	//-------------------------------------------------------------------------
    // Constructors
	//-------------------------------------------------------------------------
	
	/**
	 * Creates a new <code>IdentifySystem</code> object.
	 * 
	 * @param aSystem The system to identify.
	 * @param aDeployServer The deploy server containing the deployment.
	 * @param aLoggingService The logging service to log to.
	 */
	public IdentifySystem(SystemEnvironment aSystem,
						  DeployServer aDeployServer,
						  LoggingService aLoggingService)	
	{
		// The first argument is 1024 * 512 = 524288; it and the 8 after it are passed to
		// AbstractDeployContentHandler unchanged.
		super((1024 * 512),
			  8,
			  "Identify system",
			  "Identify system",
			  aSystem,
			  aDeployServer,
			  aLoggingService);
		
		setBundleName("com.hp.sanmgr.cs.deploy.common.warning.resources.Identification");
	}


	//-------------------------------------------------------------------------
	// Public methods
	//-------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see com.hp.sanmgr.cs.deploy.server.handlers.AbstractDeployContentHandler#begin()
	 */
	public void begin() throws AbortedException
	{
		// Base setup runs before the first stage is advanced. This method advances three times:
		// before the ID check, after network validation and after identification.
		super.begin();
		// Advance to first stage.
		advanceStage();
		boolean identifySuccessful;
		
		// Check to see if we have an identifier to log into the system with.
		if (getSystem().getId() == null)
		{
			logMessage(1, 
					   2, 
					   "INVALID_ID", 
					   "A critical failure has occurred. No system ID associated "
					   + "with system environment. Can not continue to perform "
					   + "authentication.");
			fail();
			// Aborting here skips the remaining stages and the flushRecords call near the end of
			// this method.
			throw new AbortedException("INVALID_ID");
		}
		else	
		// We have an identifier.
		{
			logMessage(5, 
					   0, 
					   "BEGIN", 
					   "Starting system identification for system '" + getSystem().getId() + "'.");
			
			// Try to verify network connectivity.
			logMessage(5, 
					   0, 
					   "VALIDATE_BEGIN", 
					   "Verify network communication to host system '" + getSystem().getId() + "'.");
			// May replace the system's ID with one carrying the resolved IP address or host name,
			// and throws AbortedException when no IP address can be had. Later messages therefore
			// read getSystem().getId() again rather than keeping a copy.
			validateAndUpdateSystemId(getSystem().getId());
			// Advance to the next stage.
			advanceStage();
			logMessage(5, 
					   0, 
					   "VALIDATE_END", 
					   "Finished verifying network communication to system '" 
					   + getSystem().getId() + "'.");
			
			logMessage(5, 
					   0, 
					   "IDENTIFY_BEGIN", 
					   "Verifying login and OS of host system '" + getSystem().getId() + "'.");		
			// Try to identify the system using the agent.
			identifySuccessful = identifyUsingDeployAgent();			
			// The toolkit runs only when the agent path returned false. AGENT_AVAILABLE is set to
			// false first, since identifyUsingDeployAgent sets it to true only when the agent
			// answered.
			if (!identifySuccessful)
			{
				getSystem().getProperties().setBoolean("AGENT_AVAILABLE", false);
				// Fall back to the administrative tools.
				identifySuccessful = identifyUsingToolkit();
			}												
			// Get the final system identification string.
			String osId = getSystem().getOperatingSystem().getId();
			logMessage(5, 
					   0, 
					   "IDENTIFY_END", 
					   "Completed identification of system '" + getSystem().getId() + "'.");

			// Advance to the next stage.
			advanceStage();
									
			// If the system was identified successfully, update the system environment.
			if (identifySuccessful && !(osId.equals("UNKNOWN")))
			{					
				// Update the list of known packages on that system.
				logMessage(5, 
						   0, 
						   "UPDATE_RECORD", 
						   "Updating the system environment database for " +
						   "known installed packages on system '" + getSystem().getId() + "'.");

				// Record when the system identification last succeeded.
				getSystem().getProperties().setTime("SYSTEM_ID_TIME", new Date());
				// Update the environment database to persist the changes.
				if (!updateSystemEnvironment(getSystem()))
				{													
					// Identification itself succeeded here, but a failed database update still
					// fails the deployment.
					logMessage(0, 
							   2, 
							   "UPDATE_RECORD_FAILED", 
							   "Failed to update the environment database " +
							   "for system '" 
							   + getSystem().getId() 
							   + "'.");

					fail();
				}
				else
				{
					loggingService.log(6, 
							   		   "Succeeded in updating the system environment database.");	
				}
			}
			// We failed to identify the system or the OS was unknown.
			else
			{
				// Also reached when identification reported success but the OS ID is "UNKNOWN". In
				// that case SYSTEM_ID_TIME is not set and begin does not save the environment.
				logMessage(1, 
						   2, 
						   "IDENTIFY_FAILED", 
						   "A critical failure has occurred. System '" 
						   + getSystem().getId() 
						   + "' could not be successfully " 
						   + "identified.");
				fail();					
			}														
		}			
		
		// Flush our deploy messages to the system environment.
		flushRecords();
		logMessage(5, 
				   0, 
				   "END", 
				   "Completed system identification for system '" + getSystem().getId() + "'.");
	}
	
	/* (non-Javadoc)
	 * @see com.hp.sanmgr.cs.deploy.server.handlers.AbstractDeployContentHandler#createSequence()
	 */
	protected Sequence createSequence()
	{
		return new SystemIdSequence();	
	}
	
	
	//-------------------------------------------------------------------------
	// Private methods
	//-------------------------------------------------------------------------

	/**
	 * Attempts to identify the software installed on the host system using
	 * the deployment agent, and saves the information in the object.  The 
	 * actual identification work is performed by the deployment agent, not 
	 * the deployment server.
	 * 
	 * @return True if the host system was identified and changed states, 
	 *         false otherwise.
	 */
	private boolean identifyUsingDeployAgent() throws AbortedException
	{
		// Starts empty so the catch blocks below see zero packages when the environment database
		// has no record of this system.
		Set packages = new HashSet();
		
		// Get the list of packages already installed on the system.
		SystemEnvironment knownSystem = getEnvironmentDatabase().getSystem(getSystem().getId());
		// Known packages decide how an agent failure is reported. With none recorded, an
		// unavailable, timed-out or failing agent is only logged at level 5 instead of going
		// through logMessage as a warning.
		if (knownSystem != null)
		{
			packages = knownSystem.getPackages();
		}
		
		// Stays false on a null result and on every caught exception, which makes begin fall back
		// to the toolkit.
		boolean success = false;
		try
		{
			logMessage(5, 
					   0, 
					   "AGENT_ID_BEGIN", 
					   "Attempting to contact deploy agent on system '" 
					   + getSystem().getId() + "'.");
			
			ServiceDescriptor descriptor = getDescriptor(getSystem().getId()); 
			SystemEnvironment system = getDeployServer().getSystemEnvironment(descriptor);
			
			// If we connected, attempt to update the environment.
			if (system != null)
			{
				logMessage(5, 
						   0, 
						   "AGENT_ID_SUCCESS", 
						   "Successfully contacted deploy agent on system '" + getSystem().getId() + "'.");
				// The agent's view replaces the OS, ID and package set, while its properties are
				// merged into the existing ones.
				getSystem().setOperatingSystem(system.getOperatingSystem());
				getSystem().setId(system.getId());
				getSystem().setPackages(system.getPackages());
				getSystem().getProperties().addAll(system.getProperties());
				// Written after addAll, so this is the last value set for the flag whatever the
				// agent's properties held.
				getSystem().getProperties().setBoolean("AGENT_AVAILABLE", true);
				
				// Immediately save the updated system environment.
				updateSystemEnvironment(getSystem());
                success = true;                                
			}
			else
			{
				logMessage(3, 
						   1, 
						   "AGENT_ID_FAIL_INVALID_DATA", 
						   "Received invalid data from deploy agent on system '" 
						   + getSystem().getId() 
						   + "'.");
			}									
		}
		catch (InvalidAuthenticationException exception)
		{
			// Authentication and I/O errors are always reported as warnings. The three cases below
			// warn only when packages are already known for the system.
			logMessage(3, 
					   1, 
					   "AGENT_ID_FAIL_INVALID_AUTHEN", 
					   "Connection to agent on system '" 
					   + getSystem().getId() 
					   + "' failed due to an authentication error. Please " 
					   + "check that this server is authorized to connect to " 
					   + "the agent.");
			loggingService.log(7, 
							   "Related exception:", 
							   exception);			
		}
		catch (IOException exception)
		{
			logMessage(3, 
					   1, 
					   "AGENT_ID_FAIL_IO_ERROR", 
					   "Connection to agent on system '" 
					   + getSystem().getId() 
					   + "' failed due to an unknown networking error.");
			loggingService.log(3, 
							   "Related exception:", 
							   exception);			
		}			
		catch (ServiceNotAvailableException exception)
		{
			if (packages.size() > 0)
			{
				logMessage(3, 
						   1, 
						   "AGENT_ID_FAIL_SERVICE_UNAVAILABLE", 
						   "Connection to agent on system '" 
						   + getSystem().getId() 
						   + "' failed because the deploy agent is not active. "
						   + "This warning may not be a concern if the system "
						   + "does not have an agent installed or if the agent "
						   + "is currently known to be stopped.");			
			}
			else
			{
				loggingService.log(5, 
								   "Failed to connect to agent on system '" 
								   + getSystem().getId() 
								   + "'. No known agent installed on system."); 
			}
			loggingService.log(7, 
							   "Related exception:", 
							   exception);			
		}
		catch (TimeOutExpiredException exception)
		{
			if (packages.size() > 0)
			{			
				logMessage(3, 
						   1, 
						   "AGENT_ID_FAIL_TIME_OUT_EXPIRED", 
						   "Connection to agent on system '" 
						   + getSystem().getId() 
						   + "' failed due a networking timeout being "
						   + "reached. If no agent is known to be currently "
						   + "installed on the system please ignore this "
						   + "message.");			
			}
			else
			{
				loggingService.log(5, 
								   "Failed to connect to agent on system '" 
								   + getSystem().getId() 
								   + "' due to a timeout being exceeded. No "
								   + "know agent installed on system."); 
			}				
			loggingService.log(7, 
							   "Related exception:", 
							   exception);			
		}
		catch (ServiceFailureException exception)
		{
			if (packages.size() > 0)
			{			
				logMessage(3, 
						   1, 
						   "AGENT_ID_FAIL_AGENT_ERROR", 
						   "Connection to agent on system '" 
						   + getSystem().getId() 
						   + "' failed due an agent related problem. This may "
						   + "be due to the agent on the host being "
						   + "unreachable, or if a legacy agent is currently "
						   + "installed on the system. If no agent is known to "
						   + "be currently installed on the system please "
						   + "ignore this message.");			
			}
			else
			{
				loggingService.log(5, 
								   "Failed to connect to agent on system '" 
								   + getSystem().getId() 
								   + "' due to a service failure. No "
								   + "known agent installed on system."); 
			}	
			loggingService.log(5, 
							   "Related exception:", 
							   exception);			
		}			
		logMessage(5, 
				   0, 
				   "AGENT_ID_END", 
				   "Completed connection attempt to deploy agent on system '"
				   + getSystem().getId()
				   + "'.");
		
		return success;
	}

	/**
	 * Attempts to identify the software installed on the host system using
	 * admin level tools.
	 * 
	 * @return True if the host system was identified and changed states, 
	 *         false otherwise.
	 */
	private boolean identifyUsingToolkit() throws AbortedException
	{
		boolean success = false;
		logMessage(5, 
				   0, 
				   "TOOL_ID_BEGIN", 
				   "Attempting to identify system '" + getSystem().getId() + "' using administrative logon based tools.");
		
		IdentifySystemTool toolBundle = new IdentifySystemTool();
		success = toolBundle.executeTool();		
		
		if (success)
		{
			logMessage(5, 
					   0, 
					   "TOOL_ID_SUCCESS", 
					   "Successfully identified system '" + getSystem().getId() + "' using administrative logon based tools.");
		}		
		
		return success;
	}
	
	/**
	 * Attempts to resolve a host name given a known IP address.
	 *  
	 * @param ip The IP address to resolve.
	 * @return The host name if the resolution was successful, null 
	 *         if it failed.
	 */
	private String resolveHostName(byte[] ip)
	{
		String host = null;
		
		try
		{
			// getByAddress does no lookup and throws UnknownHostException only for an array that
			// is not 4 or 16 bytes long. getCanonicalHostName returns the address in text form
			// when reverse lookup fails, so a DNS failure yields that text rather than null.
			InetAddress addr = InetAddress.getByAddress(ip);
			host = addr.getCanonicalHostName();			
		}
		catch (UnknownHostException exception)
		{
			loggingService.log(5, 
							   "Failed to resolve hostname for IP address '"
							   + CommonParser.getIpAddressName(ip)
							   + "'.");
			loggingService.log(7, 
							   "Related exception:", 
							   exception);			
		}		
		return host;
	}
	
	/**
	 * Attempts to resolve a IP address given a known host name.
	 *  
	 * @param hostname The host name to resolve.
	 * @return The IP address of the host name, null if the resolution failed.
	 */	
	private byte[] resolveIpAddress(String hostname)
	{
		byte[] ip = null;
		
		try
		{
			// A literal address string is parsed without a lookup, while a name that cannot be
			// resolved throws UnknownHostException. getAddress gives 4 bytes for IPv4 and 16 for
			// IPv6.
			InetAddress addr = InetAddress.getByName(hostname);
			ip = addr.getAddress();			
		}
		catch (UnknownHostException exception)
		{
			loggingService.log(5, 
							   "Failed to resolve IP address for hostname '"
							   + hostname
							   + "'.");
			loggingService.log(7, 
							   "Related exception:", 
							   exception);			
		}		
		return ip;
	}	
	
	/**
	 * Returns a string representation of this object.
	 * 
	 * @return A string representation of this object.
	 */
	public String toString()
	{
		return "Identify system '" + 
		       getSystem().getId() + 
		       "' via the deploy agent, and if necessary using " + 
		       "administrative tools.";
	}
	
	/**
	 * Validates the given system identifier, and if valid attempts to update
	 * the missing IP address or host name if possible.
	 * 
	 * @param sysId The system ID to validate.
	 * @throws AbortedException Thrown if an unexpected error occurs and we 
	 *                           need to abort work on this deployment.
	 */
	private void validateAndUpdateSystemId(SystemId sysId) throws AbortedException
	{
		// No IP address and no host name means we can not talk to the system.
		if (!sysId.isIpAddressSet() && !sysId.isHostNameSet())
		{
			logMessage(1, 
					   2, 
					   "VALIDATE_FAIL_INVALID_ID", 
					   "A critical failure has occurred. An invalid system " 
					   + "identifier has been specified. Neither host name or " 
					   + "IP address specified.");
			fail();	
			throw new AbortedException("No host name or IP address specified");
		}
		// Attempt to resolve the IP address given the host name.
		else if (!sysId.isIpAddressSet())
		{
			loggingService.log(5, 
							   "Attempting to resolve IP address from hostname '" 
							   + sysId.getHostName() 
							   + "'.");
			
			// Without an IP address the system cannot be reached, so a failed resolution aborts. A
			// missing host name, handled below, only produces a warning.
			byte[] ipAddr = resolveIpAddress(sysId.getHostName());
			if (ipAddr == null)
			{
				// The IP address is a fatal error, so fail now.
				logMessage(1, 
						   2, 
						   "VALIDATE_FAIL_RESOLVE_HOST_NAME", 
						   new Object[] {sysId.getHostName()},
						   "A critical failure has occurred. Unable to resolve " +
						   "IP address of host name '" 
						   + sysId.getHostName()
						   + "'.");
				fail();	
				throw new AbortedException("Failed to resolve IP address");
			}
			
			// Replaces the environment's ID; sysId still refers to the old object without the IP
			// address.
			getSystem().setId(new SystemId(ipAddr, sysId.getHostName()));
		}
		// Attempt to resolve the host name if we do not have one.
		else if (!sysId.isHostNameSet())
		{
			loggingService.log(6, 
							   "Attempting to resolve hostname from IP address.");
			String host = resolveHostName(sysId.getIpAddress());
			if (host == null)
			{
				// The system keeps its ID without a host name and identification goes on.
				String ipString = CommonParser.getIpAddressName(sysId.getIpAddress());
				
				logMessage(3, 
						   1, 
						   "VALIDATE_FAIL_RESOLVE_IP", 
						   new Object[] {ipString},
						   "Failed to resolve hostname for IP address '" 
						   + ipString
						   + "'.  This could "
						   + " be the the result of a DNS failure.");
			}		
			else
			{
				getSystem().setId(new SystemId(sysId.getIpAddress(), host));				
			}
		}
	}

	
	//-------------------------------------------------------------------------
	// Nested classes
	//-------------------------------------------------------------------------	
	
	/**
	 * This class serves as the tool bundle for system identification 
	 * exclusively for use by the containing class.
	 *  
	 */
	private class IdentifySystemTool extends AbstractDeployContentHandler.ToolBundle
	{
		
		//---------------------------------------------------------------------
		// Constructors
		//---------------------------------------------------------------------
		
		/**
		 * Creates a new <code>IdentifySystemTool</code> object.
		 */
		public IdentifySystemTool()
		{
			// These keys are positional arguments, so their order must match the parameters of
			// ToolBundle's constructor.
			super("SystemIdentification",
				  "TOOL_ID_FAIL_NO_TOOLS",
			      "TOOL_ID_FAIL_INVALID_AUTHEN",
			      "TOOL_ID_FAIL_INVALID_TOOL",
			      "TOOL_ID_FAIL_SERVICE_FAILURE",
			      "TOOL_ID_FAIL_SERVICE_UNAVAILABLE",
			      "TOOL_ID_FAIL_TIME_OUT_EXPIRED",
			      "TOOL_ID_FAIL",
			      "TOOL_FAIL_ILLEGAL_ARG",
			      "TOOL_FAIL_INVALID_AUTHEN",
			      "TOOL_FAIL_SERVICE_FAILURE",
			      "TOOL_FAIL_SERVICE_UNAVAILABLE",
			      "TOOL_FAIL_TIME_OUT_EXPIRED",
			      "TOOL_SUCEESS");
		}
		
		//---------------------------------------------------------------------
		// Protected and private methods
		//---------------------------------------------------------------------		

		/**
		 * Resolves the packages to known package definitions.
		 * 
		 * @param rawPackages The packages of form "Id -> Version".
		 * @param os The operating systems the packages are intended for.
		 * @return A set of <code>InstallPackage</code> objects resolved.
		 */
		private Set resolveRawPackages(Map rawPackages,
										   OperatingSystem os)
		{
			Set resolvedPackages = new HashSet();
			// Keys must be String package IDs and values Version objects; any other type makes the
			// casts below throw ClassCastException. An empty map yields an empty set, which then
			// replaces the system's packages.
			Iterator iteration = rawPackages.keySet().iterator();
			
			while (iteration.hasNext())
			{
				String packageId = (String)iteration.next();
				Version version = (Version)rawPackages.get(packageId);
				// The exact version is tried first. Only when it matches nothing is any version
				// with the same ID accepted.
				List packages = getPackageManifest().getPackages(packageId, version, os);
				
				loggingService.log(6, 
								   "Searching for package '" 
								   + packageId
								   + "' version '"
								   + version
								   + "'.");
				// Check if we have any packages with that version already known.
				if (packages.size() > 0)
				{
					// Take the first package after sorting.
					Collections.sort(packages);
					// After the sort, element 0 is the lowest under InstallPackage's natural
					// ordering, so the choice follows that ordering rather than the manifest's
					// list order.
					InstallPackage aPackage = (InstallPackage)packages.get(0);
					loggingService.log(6, 
							   		   "Found package '" 
							   		   + aPackage 
							   		   + "'.");
					// The resolved package carries the version the tool reported, not the version
					// of the matched definition.
					InstallPackage iPackage = new InstallPackage(aPackage, version);
					resolvedPackages.add(iPackage);
				}
				else
				{
					// Check if we have any packages with that ID already known.
					packages = getPackageManifest().getPackages(packageId, Version.ANY_VERSION, os);
					loggingService.log(6, 
							   		   "No packages found searching for packages with same ID.");						
					if (packages.size() > 0)
					{
						// Take the first package after sorting.
						Collections.sort(packages);
						InstallPackage aPackage = (InstallPackage)packages.get(0);
						loggingService.log(6, 
								   		   "Found package '" 
								   		   + aPackage 
								   		   + "'.");						
						// The matched definition may have a different version here; the reported
						// version is still the one kept.
						InstallPackage iPackage = new InstallPackage(aPackage, version);
						resolvedPackages.add(iPackage);
					}
					else
					{
						// Unknown packages are still recorded, as new packages for this OS with
						// the reported version.
						loggingService.log(5, 
								   		   "Failed to find any known packages for package '" 
								   		   + packageId 
								   		   + "' and version '"
								   		   + version
								   		   + "'. Creating new package.");					
						// Create a new package.
						resolvedPackages.add(new InstallPackage(packageId, os, version));
					}
				}
			}
						
			return resolvedPackages;
		}
		
		/**
		 * Performs the actual tool operation to identify the system.
		 * 
		 * @param tool The tool to use to identify the system.
		 * @return True if the system was successfully identified, false otherwise.
		 */
		protected boolean toolSystemId(SystemIdentification tool) 
		               throws AbortedException, 
		                      IllegalArgumentException,
		                      InvalidAuthenticationException, 
		                      ServiceFailureException, 
		                      ServiceNotAvailableException,
		                      TimeOutExpiredException
		{
			// All tool calls and package resolution happen before the environment is changed, so
			// an exception from any of them leaves the OS and packages as they were.
			String id = tool.getOperatingSystemId(getSystem());
			String platform = tool.getOperatingSystemPlatform(getSystem());
			Version version = tool.getOperatingSystemVersion(getSystem());
			OperatingSystem os = new OperatingSystem(id, platform, version);
			
			// Get the packages.
			Map rawPackages = tool.getAgentPackages(getSystem());
			Set packages = resolveRawPackages(rawPackages, os);
			
			getSystem().setOperatingSystem(os);
			getSystem().setPackages(packages);
			// Always true; every failure surfaces as one of the declared exceptions instead.
			return true;
		}
	}
}
