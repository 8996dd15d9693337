/*
 * Adapts shell-based package installation to Windows hosts. Both the remote command runner and the
 * file transfer are a WindowsShellService built from the inherited shell names. isValid tries
 * several login spellings and stores the first one that works on the caller's SystemEnvironment.
 * environmentCheck and cleanUp both run under system.getLogin(), so calling isValid first makes
 * them use that working login. environmentCheck turns a failed free-space check into a warning on
 * its result, and cleanUp turns remote failures into a false return.
 */
package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Warning;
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
 * Windows specific package installation, using a Windows shell service for
 * remote command execution and file transfer.
 */
public class WindowsPackageInstallation extends ShellPackageInstallation {
	/**
	 * Creates a new WindowsPackageInstallation
	 *
	 * @param timeout
	 *            Timeout interval.
	 */
	public WindowsPackageInstallation(ToolDescription descript, int priority,
		long timeout, ConnectionService connectionService,
		EventService eventService, LoggingService loggingService,
		PropertyDB propDB) {
		super(descript, priority, timeout, connectionService, eventService,
			loggingService, propDB);
		}

	/**
	 * Each call builds a new WindowsShellService from the inherited execShell and transferShell
	 * names and the logging service.
	 */
	public com.hp.sanmgr.cs.deploy.toolkit.util.RemoteCommand getRemoteCommand(SystemId system, Login login) {
		return new WindowsShellService(execShell, transferShell, loggingService);
	}

	/**
	 * The same class is returned here as for getRemoteCommand, so WindowsShellService must
	 * implement both RemoteCommand and RemoteFileTransfer.
	 */
	public com.hp.sanmgr.cs.deploy.toolkit.util.RemoteFileTransfer getRemoteFileTransfer(SystemId system, Login login) {
		return new WindowsShellService(execShell, transferShell, loggingService);
	}

	public ActionResult environmentCheck(SystemEnvironment system,
		DeployPackage deployPackage) throws IllegalArgumentException,
		InvalidAuthenticationException, ServiceFailureException,
		ServiceNotAvailableException, TimeOutExpiredException {
		// The size is passed on as its decimal string; for example, a size of 52428800 becomes
		// "52428800".
		String packageSize =Long.toString(deployPackage.getSize());
		// replaceString combines checkFreespaceCommand, the packageSizeReq marker and the size
		// string into the command that is actually run, so each package is checked against its own
		// size.
		String updatedFreeSpace = replaceString(checkFreespaceCommand,
			packageSizeReq,packageSize);
		// Runs under the login currently set on system and reads capture group 1 of
		// checkFreespacePattern as the answer; nothing here catches its exceptions, so they reach
		// the caller.
		boolean success=parseBooleanResult(system.getId(),system.getLogin(), updatedFreeSpace, checkFreespacePattern,
			1);
		ActionResult result = new ActionResult(system.getId(),
			"ENVIRONMENT_CHECK");
			// A failed check still returns a result, carrying a SPACE_CHECK_FAILURE warning at
			// level 2 and marked completed with false.
			if(!success){
				Warning warning = new Warning("SPACE_CHECK_FAILURE",
	                                "Not enough space on C: drive.", 2);
    	                result.addWarning(warning);
			}
			result.completed(success);
			return result;
	}

	public boolean cleanUp(SystemEnvironment system) throws IllegalArgumentException {
		// success becomes true only if executeCommand returns normally, so any of the four checked
		// failures below makes cleanUp return false instead of throwing.
		boolean success = false;
		try {
			executeCommand(system.getId(), system.getLogin(), removeCommand);
			success = true;
		}
		catch (InvalidAuthenticationException exception) {
			// Every handler logs a one-line reason at level 6 and then the exception itself at
			// level 7.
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

	/**
	 * Tries each login from WindowsToolUtil.getLogins in order. For example, admin on host
	 * blade2.lab.example yields admin, blade2\admin and the canonical host name followed by
	 * \admin, while DOMAIN\admin yields only itself.
	 */
	public boolean isValid(SystemEnvironment system) throws IllegalArgumentException,
		InvalidAuthenticationException, ServiceFailureException,
		ServiceNotAvailableException, TimeOutExpiredException {
		com.hp.sanmgr.cs.deploy.common.Login[] logins =com.hp.sanmgr.cs.deploy.toolkit.tools.WindowsToolUtil.getLogins(system);
		// Each trial login is set on testSystem, which is built from system, so the caller's login
		// is changed only after a login passes.
		com.hp.sanmgr.cs.deploy.common.SystemEnvironment testSystem =new com.hp.sanmgr.cs.deploy.common.SystemEnvironment(system);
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
				// A plain false moves on to the next login and records nothing; the first login
				// that passes is stored on the caller's system.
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
}
