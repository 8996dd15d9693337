/*
 * Adapts shell-based service control to Windows hosts. Remote commands and file transfers both go
 * through a new WindowsShellService built from the inherited shell names. isValid tries the login
 * spellings from WindowsToolUtil.getLogins and stores the first working one on the caller's
 * SystemEnvironment, which cleanUp later reads. cleanUp looks up the REMOVE command the first time
 * it needs it, and getRemoveCommand exposes that cached value.
 */
package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.toolkit.ToolDescription;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteCommand;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteFileTransfer;
import com.hp.sanmgr.cs.deploy.toolkit.util.WindowsShellService;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

/**
 * Windows specific service control, using a Windows shell service for
 * remote command execution and file transfer.
 */
public class WindowsServiceControl extends ShellServiceControl {
	/**
	 * Creates a new WindowsServiceControl
	 *
	 * @param timeout
	 *            Timeout interval.
	 */
	public WindowsServiceControl(ToolDescription descript, int priority,
		long timeout, ConnectionService connectionService,
		EventService eventService, LoggingService loggingService,
		PropertyDB propDB) {
		super(descript, priority, timeout, connectionService, eventService,
			loggingService, propDB);
	}

	/**
	 * Each call builds a new WindowsShellService from execShell, transferShell and the logging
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

	public boolean cleanUp(SystemEnvironment system) throws IllegalArgumentException {
		boolean success = false;
		// removeCommand is looked up from the REMOVE entry only while it is still null, so later
		// calls reuse the cached value.
		if(removeCommand == null)
			removeCommand = getCommand("REMOVE",false);
		try {
			executeCommand(system.getId(), system.getLogin(), removeCommand);
			// This line is reached only if executeCommand returns normally; any checked failure
			// below is logged and leaves cleanUp returning false. An IllegalArgumentException is
			// not caught and propagates.
			success = true;
		}
		catch (InvalidAuthenticationException exception) {
			// Every handler logs the reason at level 6 and then the exception at level 7.
			loggingService.log(6,
				"Failed to remove script due to a login authentication error.");
			loggingService.log(7, "Related exception:",
				exception);
				}
		catch (ServiceNotAvailableException exception) {
			loggingService
				.log(
					6,
					"Failed to remove script due to the remote command execution service being unavailable.");
			loggingService.log(7, "Related exception:",
				exception);
				}
		catch (TimeOutExpiredException exception) {
			loggingService
				.log(6,
					"Failed to remove script due to the timeout for the command being reached.");
			loggingService.log(7, "Related exception:",
				exception);
				}
		catch (ServiceFailureException exception) {
			loggingService
				.log(
					6,
					"Failed to remove script due to the remote command execution service failing for some unknown reason.");
			loggingService.log(7, "Related exception:",
				exception);
		}
		return success;
	}

	public boolean isValid(SystemEnvironment system) throws IllegalArgumentException,
		InvalidAuthenticationException, ServiceFailureException,
		ServiceNotAvailableException, TimeOutExpiredException {
		// For example, user admin on host blade2.lab.example yields admin, blade2\admin and the
		// canonical host name followed by \admin; a user name that already contains a backslash
		// yields only itself.
		Login[] logins =WindowsToolUtil.getLogins(system);
		// Trial logins are set on testSystem, built from system, so the caller's login changes
		// only once super.isValid accepts one.
		SystemEnvironment testSystem =new SystemEnvironment(system);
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
				testSystem.setLogin(logins[i]);
				// A false result skips to the next login without recording anything; the first
				// accepted login is written back to the caller's system.
				if(!super.isValid(testSystem)) continue;
				system.setLogin(logins[i]);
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

	/**
	 * Returns null until cleanUp has run, or until removeCommand was set elsewhere.
	 */
	public String getRemoveCommand(){
		return removeCommand;
	}
}
