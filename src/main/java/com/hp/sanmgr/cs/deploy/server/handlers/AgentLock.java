/*
 * Locks or unlocks the deploy agent on one target system, with the direction fixed by which
 * constructor is used: the five-argument one sets up a lock keyed by this server's runtime ID, the
 * three-argument one an unlock. begin advances the stage, then calls lockSystem or unlockSystem.
 * Each builds an inner AgentAction subclass and calls executeAgentActions, which calls back into
 * agentInstallation to talk to the remote InstallationIF. Each step is logged under a resource
 * key, and a failed result aborts the handler with AbortedException.
 */
package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.sanmgr.cs.deploy.agent.InstallationIF;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.sequence.LockSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.rmi.RemoteException;

/**
 * This class locks or unlocks the agent on a system for package updates.
 */
public class AgentLock extends AbstractDeployContentHandler {

	/**
	 * Passed to the agent as the lock owner and compared with the lock ID the agent reports back;
	 * the unlocking constructor sets it to an empty string, which the unlock path never reads.
	 */
	private String              serverRuid;
	/**
	 * When true, locking counts as successful even if the agent reports a different or null lock
	 * holder.
	 */
	private boolean             lockOverride;
    /**
     * Set only by the constructors and read by begin to choose between the lock and unlock paths.
     */
    private boolean             lock;

	/**
	 * Constructor
	 *
	 * @param systemEnvironment
	 * @param logger
	 * @param server this server's reference
	 * @param msRuid this server's runtime unique ID
	 * @param overrideLock
	 */
	public AgentLock(SystemEnvironment systemEnvironment, LoggingService logger,
			         DeployServer server, String msRuid, boolean overrideLock) {

    	super(131072L,
			  2L,
			  "Update agent installed packages",
			  "Update agent installed packages", systemEnvironment, server, logger);

		// Only the locking constructor sets this bundle name; the unlocking constructor leaves
		// whatever the superclass sets.
		setBundleName("com.hp.sanmgr.cs.deploy.common.warning.resources.Locking");
    	serverRuid   = msRuid;
    	lockOverride = overrideLock;
    	lock         = true;
	}

    /**
     * Constructor
     *
     * @param systemEnvironment
     * @param logger
     * @param server this server's reference
     */
    public AgentLock(SystemEnvironment systemEnvironment, LoggingService logger,
                     DeployServer server) {

        super(131072L,
              2L,
              "Update agent installed packages",
              "Update agent installed packages", systemEnvironment, server, logger);

        // lockOverride keeps its default of false here, which matters only on the lock path.
        serverRuid  = "";
        lock        = false;
    }

	public void begin() throws AbortedException {

		boolean success = false;
		// The stage is advanced before the agent is contacted, so it moves forward even when the
		// lock or unlock then fails.
		advanceStage();

		if (lock) {
            // lock the system
            success = lockSystem();
        }
        else {
            // Unlock the system
            success = unlockSystem();
        }

		// A lock failure already throws inside lockSystem, so only a failed unlock reaches this
		// throw, and it still carries the "lock" message.
		if (!success) {
			throw new AbortedException("Failed to lock system");
		}
	}

	public Sequence createSequence() {
		return new LockSequence();
	}

	/**
	 * Perform an agent lock command.
	 * @throws AbortedException
	 */
	private boolean lockSystem() throws AbortedException {

		LockAgent agentAction = new LockAgent();
		logMessage(5, 0, "LOCK_BEGIN", "Attempting to lock agent " +
			         "on system '" + getSystem().getId() + "' for package updates.");
		ActionResult result = agentAction.executeAgentActions(false);

		if (!result.isSuccessful()) {
			logMessage(1, 2, "LOCK_FAIL", "A critical failure has occurred. " +
				        "The agent on system '" + getSystem().getId() + "' could not be locked.");
			// The handler is marked failed before throwing, so LOCK_END is not logged on a failed
			// lock.
			fail();
	    	throw new AbortedException("Failed to lock agent ");

		} else {
			logMessage(5, 0, "LOCK_SUCCESS", "Successfully locked agent " +
				       "on system '" + getSystem().getId() + "' for package updates.");
		}

		logMessage(5, 0, "LOCK_END", "Completed attempt to lock agent " +
			       "on system '" + getSystem().getId() + "' for package updates.");

		// Always true here, because a failed result has already thrown above.
		return result.isSuccessful();

	}



    /**
     * Perform an agent unlock command.
     * @throws AbortedException
     */
    private boolean unlockSystem() throws AbortedException {

        UnlockAgent agentAction = new UnlockAgent();
        logMessage(5, 0, "UNLOCK_BEGIN", "Attempting to unlock agent " +
                   "on system '" + getSystem().getId() + "' for package updates.");
        ActionResult result = agentAction.executeAgentActions(false);

        // Unlike locking, a failed unlock neither calls fail() nor throws; it returns false and
        // begin raises the exception.
        if (!result.isSuccessful()) {
            logMessage(1, 2, "UNLOCK_FAIL", "A critical failure has occurred. " +
                        "The agent on system '" + getSystem().getId() + "' could not be unlocked.");
        } else {
            logMessage(5, 0, "UNLOCK_SUCCESS", "Successfully unlocked agent " +
                       "on system '" + getSystem().getId() + "' for package updates.");
        }

        logMessage(5, 0, "UNLOCK_END", "Completed attempt to unlock agent " +
                   "on system '" + getSystem().getId() + "' for package updates.");

        return result.isSuccessful();

    }


    private class LockAgent extends AgentAction {

		public LockAgent() {
			// Error resource keys handed to AgentAction, the same list that UnlockAgent passes.
			super("AGENT_CONNECTION_REFUSED",
				  "AGENT_FAILED_PERSISTANCE",
				  "AGENT_ILLEGAL_ARGUMENT",
				  "AGENT_ILLEGAL_STATE",
				  "AGENT_IO_ERROR",
				  "AGENT_IO_ERROR_SHUTDOWN",
				  "AGENT_NO_DEPLOY_AGENT_LOADED",
				  "AGENT_SERVICE_TIMEOUT",
				  "AGENT_SERVICE_UNAVAILABLE",
				  "AGENT_TIMEOUT_EXPIRED"

			);
		}

		protected boolean agentInstallation(InstallationIF deployAgent, ActionResult finalResult)
		                  throws IllegalArgumentException, IllegalStateException, RemoteException {

			boolean success = false;

			// A false return only logs a warning; success is decided by the lock ID read back
			// below.
			if (!deployAgent.lockSystem(serverRuid)) {
				logMessage(3, 1, "LOCK_FAIL_1", "The agent on system '" + getSystem().getId() +
					           "' could not be locked successfully.");
			}

			// now, get the lock Id and look for a successful locking.
			String lockId = deployAgent.lockId();

			logMessage(5, 0, "LOCK_ID", new Object[] {getSystem().getId(), lockId},
				       "Retrieved lock id of '" + lockId + "' for system '" + getSystem().getId() + "'.");

			//  If we got the lock, or we override, then it's a success and we will do updates
			if ((lockId != null && lockId.equals(serverRuid)) || lockOverride) {
				success = true;
			}

			return success;

		}

	}



    private class UnlockAgent extends AgentAction {

        public UnlockAgent() {
            super("AGENT_CONNECTION_REFUSED",
                  "AGENT_FAILED_PERSISTANCE",
                  "AGENT_ILLEGAL_ARGUMENT",
                  "AGENT_ILLEGAL_STATE",
                  "AGENT_IO_ERROR",
                  "AGENT_IO_ERROR_SHUTDOWN",
                  "AGENT_NO_DEPLOY_AGENT_LOADED",
                  "AGENT_SERVICE_TIMEOUT",
                  "AGENT_SERVICE_UNAVAILABLE",
                  "AGENT_TIMEOUT_EXPIRED"

            );
        }

        protected boolean agentInstallation(InstallationIF deployAgent, ActionResult finalResult)
                          throws IllegalArgumentException, IllegalStateException, RemoteException {

            boolean success = false;

            // A false return from unlock is only logged as a warning.
            if (!deployAgent.unlock()) {
                logMessage(3, 1, "UNLOCK_FAIL_1", "The agent on system '" + getSystem().getId() +
                               "' could not be unlocked.");
            }
            // Success is set whatever unlock returned, so this method reports failure only by
            // throwing.
            success = true;

            return success;

        }

    }
}
