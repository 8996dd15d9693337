/*
 * Identifies a Windows host by running one validation command and parsing everything from its
 * single output. isValid tries the login spellings from WindowsToolUtil.getLogins until the output
 * matches validatePattern. It then keeps the raw output together with the OS id, version and
 * platform parsed from it, and sets validated. The getters only read that cached state and throw
 * IllegalArgumentException until a call to isValid has succeeded, so isValid must come first.
 * Remote commands and transfers both go through a WindowsShellService built from the configured
 * shell names.
 */
package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.toolkit.SystemIdentification;
import com.hp.sanmgr.cs.deploy.toolkit.ToolDescription;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteCommand;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteFileTransfer;
import com.hp.sanmgr.cs.deploy.toolkit.util.WindowsShellService;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tool that attempts to identify the system that it is run against. Implements
 * system identification by retrieving a string from the remote system
 * containing id information and then attempting to parse it. If successful it
 * then returns those string as parsed.
 */
public class WindowsSystemIdentification extends DefaultTool implements
	SystemIdentification {
	/** Configuration string for use of the execution shell. */
	public static final String EXEC = "EXEC_SHELL";
	/** Configuration string for use of the transfer shell. */
	public static final String TRANSFER = "TRANSFER_SHELL";
	/** Name of the execution shell. */
	protected String execShell;
	/** Name of the transfer shell. */
	protected String transferShell;
	/** Command string. */
	protected String command;
	/** OS ID pattern. */
	protected Pattern osIdPattern;
	/** OS version pattern. */
	protected Pattern osVersionPattern;
	/** OS platform pattern */
	protected Pattern osPlatformPattern;
	/** OS agent list pattern. */
	protected Pattern osPackagesPattern;
	/** Raw results. */
	protected String rawResult;
	/** Operating system id string. */
	protected String os;
	/** Version string. */
	protected String version;
	/** Platform string */
	protected String platform;
	/** Set to true after successful validation. */
	protected boolean validated = false;

	/**
	 * Creates a new WindowsSystemIdentification object.
	 *
	 * @param timeout
	 *            Timeout interval.
	 */
	public WindowsSystemIdentification(ToolDescription descript,
		int priority, long timeout, ConnectionService connectionService,
		EventService eventService, LoggingService loggingService,
		PropertyDB propDB){
		// The superclass must be set up first, because getConfig and getCommandPattern below read
		// from it.
		super(descript, priority, timeout, connectionService, eventService,
			loggingService, propDB);

		// Both shell names come from the EXEC_SHELL and TRANSFER_SHELL configuration entries and
		// are later passed to every WindowsShellService.
		execShell = getConfig(EXEC);
		transferShell = getConfig(TRANSFER);
		// All four patterns are loaded once here and reused on each isValid and getAgentPackages
		// call.
		osIdPattern = getCommandPattern("OS_ID");
		osVersionPattern = getCommandPattern("OS_VERSION");
		osPlatformPattern = getCommandPattern("OS_PLATFORM");
		osPackagesPattern = getCommandPattern("OS_PKG");
	}

	public boolean isValid(SystemEnvironment system) throws IllegalArgumentException,
		InvalidAuthenticationException, ServiceFailureException,
		ServiceNotAvailableException, TimeOutExpiredException{
		// Logins are tried in order. For example, admin on host blade2.lab.example yields admin,
		// blade2\admin and the canonical host name followed by \admin; DOMAIN\admin yields only
		// itself.
		Login[] logins =WindowsToolUtil.getLogins(system);
		IllegalArgumentException illegalArgumentFailure = null;
		InvalidAuthenticationException authenticationFailure = null;
		ServiceFailureException serviceFailure = null;
		ServiceNotAvailableException serviceUnavailableFailure = null;
		TimeOutExpiredException timeoutFailure = null;
		for(int i = 0; i<logins.length; i++){
			try{
				loggingService.log(7,
					new StringBuffer(
						"remsetup logon for ").append(system.getId())
						.append(":").append(logins[i].getUserName())
						.toString());
				// Each login is passed directly to executeCommand, so the caller's system keeps
				// its login until one succeeds.
				String output = executeCommand(system.getId(), logins[i],validateCommand);
				Matcher matcher =validatePattern.matcher(output);
				// The validatePattern only needs to match somewhere in the output; if it does not,
				// the next login is tried and nothing is recorded.
				if(!matcher.find()) continue;
				// The full output is kept so that getAgentPackages can parse it later without
				// running another remote command.
				rawResult = output;
				// The OS id, version and platform are each read from capture group 1 of their own
				// pattern on the same output.
				os = parseCommandResult(rawResult,osIdPattern,1);
				version = parseCommandResult(rawResult,
					osVersionPattern, 1);
				platform =parseCommandResult(rawResult, osPlatformPattern, 1);
				system.setLogin(logins[i]);
				// validated is only ever set to true in this class, so values from an earlier
				// successful call stay readable after a later isValid fails.
				validated = true;
				return true;
			}
			catch(IllegalArgumentException ex){
				illegalArgumentFailure=ex;
			}
			catch(InvalidAuthenticationException ex){
				authenticationFailure=ex;
			}
			catch(ServiceNotAvailableException ex){
				serviceUnavailableFailure=ex;
			}
			catch(ServiceFailureException ex){
				serviceFailure=ex;
			}
			catch(TimeOutExpiredException ex){
				timeoutFailure=ex;
			}
		}
		// No login validated: rethrow a recorded failure, if any.
		if(illegalArgumentFailure!=null)
			throw illegalArgumentFailure;
		else if(authenticationFailure!=null)
			throw authenticationFailure;
		else if(serviceFailure!=null)
			throw serviceFailure;
		else if(serviceUnavailableFailure!=null)
			throw serviceUnavailableFailure;
		else if(timeoutFailure!=null)
			throw timeoutFailure;
		else
			return false;
	}

	public String getOperatingSystemId(SystemEnvironment system) throws IllegalArgumentException,
		InvalidAuthenticationException, ServiceFailureException,
		ServiceNotAvailableException, TimeOutExpiredException{
			// Returns the id cached by isValid; no remote call is made here.
			if (!validated) throw new IllegalArgumentException("Not validated yet.");
			return os;
	}

	public Version getOperatingSystemVersion(SystemEnvironment system) throws IllegalArgumentException,
		InvalidAuthenticationException, ServiceFailureException,
		ServiceNotAvailableException, TimeOutExpiredException{
			if (!validated)
				throw new IllegalArgumentException("Not validated yet.");
			Version result;
			try{
				// The version string is parsed only on request, so a malformed value shows up here
				// rather than in isValid.
				result = CommonParser.parseVersion(version);
			}
			catch (NumberFormatException exception){
				loggingService.log(6,
					new StringBuffer(
						"Failed to parse result into valid version. Returned string was '").append(
						version).append("'.").toString());
				// A NumberFormatException is logged together with the offending string and turned
				// into a ServiceFailureException.
				throw new ServiceFailureException("Invalid version string");
			}
			return result;
	}

	public String getOperatingSystemPlatform(SystemEnvironment system)
		throws IllegalArgumentException,
		InvalidAuthenticationException, ServiceFailureException,
		ServiceNotAvailableException, TimeOutExpiredException {
		if (!validated)
			throw new IllegalArgumentException("Not validated yet.");
		return platform;
	}

	public Map getAgentPackages(SystemEnvironment system) throws IllegalArgumentException,
		InvalidAuthenticationException, ServiceFailureException,
		ServiceNotAvailableException, TimeOutExpiredException{
			if (!validated)
				throw new IllegalArgumentException("Not validated yet.");
			// Groups 1 and 2 of each osPackagesPattern match are requested, and the loop reads
			// each returned array as the package name followed by its version.
			int[] groupings =
				{
					1, 2};
			Map result = new HashMap();
			// Parses the output cached by isValid rather than querying the host again.
			List resultList =parseCommandResult(rawResult, osPackagesPattern,
				groupings);
			Iterator iterator = resultList.iterator();
			while(iterator.hasNext()){
				String[] parsedLine = (String[]) iterator.next();
				Version version =CommonParser.parseVersion(parsedLine[1]);
				// A name seen twice keeps the version from its last match, because HashMap.put
				// replaces the earlier value. A NumberFormatException from parseVersion here is
				// not caught and reaches the caller.
				result.put(parsedLine[0], version);
			}
			return result;
	}

	/**
	 * Each call builds a new WindowsShellService from the configured shell names and the logging
	 * service.
	 */
	public com.hp.sanmgr.cs.deploy.toolkit.util.RemoteCommand getRemoteCommand(SystemId system, Login login) {
		return new WindowsShellService(execShell, transferShell, loggingService);
	}

	/**
	 * Returns the same service class used for commands, which therefore also acts as the file
	 * transfer.
	 */
	public com.hp.sanmgr.cs.deploy.toolkit.util.RemoteFileTransfer getRemoteFileTransfer(SystemId system, Login login) {
		return new WindowsShellService(execShell, transferShell, loggingService);
	}
}
