package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.jcore.util.RemoteInputStream;
import com.hp.sanmgr.cs.deploy.agent.InstallationIF;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.deploy.common.sequence.InstallSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handler for updating packages in agent based deployment.
 */
public class AgentPackageUpdate extends AbstractDeployContentHandler
{
    /** The installation agent will perform updates in synchronous mode - one-at-a-time. */
    public static final int SYNCHRONOUS = 0;

    /** The installation agent will perform updates in asynchronous mode. */
    public static final int ASYNCHRONOUS = 1;

    /** The installation agent will perform updates in asynchronous mode with no wait for notify. */
    public static final int ASYNCHRONOUS_NO_WAIT = 2;

    /** Abort packaging process on severe error. */
    private boolean abort;

    /** Package updates will be performed in synchronous mode if this is set to true. */
    private boolean synchronous;

    /** Should the agent wait to notify all updates are completed when running in assynchronous mode. */
    private boolean waitForNotify;

    /** All the installs for a package update on this system. */
    private List allInstalls;

    /** The results of the transfers for every package transfered to the agent. */
    private Map transferResults;

    /**
     * Constructor.
     *
     * @param aSystem   the environment of the system the updates will be performed on.
     * @param logger    used for logging.
     * @param server    back reference to the deployment server.
     * @param updates   the updates to perform on the system.
     * @param type      the type of update action the agent will perform.
     * @param doAbort   whether the handler should abort with recoverable errors.
     */
    public AgentPackageUpdate(SystemEnvironment aSystem, LoggingService logger,
                              DeployServer server, List updates, int type, boolean doAbort)
    {
        super((1 << 20), (1 << 4), "Update agent installed packages",
              "Update agent installed packages", aSystem, server,
              logger);
        setBundleName("com.hp.sanmgr.cs.deploy.common.warning.resources.PackageUpdate");
        // Copies the caller's list, so later changes to that list do not alter which updates this
        // handler runs. The Update objects themselves are shared.
        allInstalls = new ArrayList(updates);
        // Keyed by the Update instances from allInstalls. It is filled during the transfer stage
        // and read by performUpdate in the update stage.
        transferResults = new HashMap();
        abort = doAbort;

        // Any type other than the three constants is logged and rejected with
        // IllegalArgumentException, so no handler exists with an unset mode.
        if (type == SYNCHRONOUS)
        {
            synchronous    = true;
            waitForNotify = false;
        }
        else if (type == ASYNCHRONOUS)
        {
            synchronous    = false;
            waitForNotify = true;
        }
        else if (type == ASYNCHRONOUS_NO_WAIT)
        {
            synchronous    = false;
            waitForNotify = false;
        }
        else
        {
            logger.log(3,
                       ("Invalid parameter for agent package update. " +
                        "Configuration for type was '" + type + "'."));
            throw new IllegalArgumentException("Invalid parameter for updatetype '" + type + "'");
        }
    }

    /**
     * Handles content for the action.
     *
     * @throws AbortedException if the handler should be aborted.
     *
     * @see com.hp.sanmgr.cs.harvester.handlers.ContentHandler#begin()
     */
    public void begin() throws AbortedException
    {
        super.begin();
        loggingService.log(5,
                           ("Agent based package update for system '" + getSystem() + "' beginning."));
        advanceStage();

        // The transfer stage must run first, because performUpdate only lets INSTALL and UPGRADE
        // updates through when transferResults holds a successful result for them. With abort off,
        // a failed transfer stage is marked and the update stage still runs, skipping the updates
        // whose depot did not arrive.
        if (!transferPackages() && abort)
        {
            throw new AbortedException("Failed to transfer depots.");
        }

        if (!packageUpdate() && abort)
        {
            throw new AbortedException("Failed to update packages.");
        }

        flushRecords();
        loggingService.log(5,
                           ("Agent based package update for system '" +
                            getSystem() + "' complete."));
    }

    /**
     * @see com.hp.sanmgr.cs.harvester.handlers.ContentHandler#createSequence()
     */
    public Sequence createSequence()
    {
        return new InstallSequence();
    }

    /**
     * @return true if all package updates were performed successfully, otherwise false.
     * @throws AbortedException if an unrecoverable error occurs..
     */
    private boolean packageUpdate() throws AbortedException
    {
        AbstractUpdateAction agentAction = null;

        // The synchronous action makes one agent call per update and records each success locally.
        // The asynchronous action sends every eligible update in a single message.
        if (synchronous)
        {
            agentAction = new SynchronousUpdateAction();
        }
        else
        {
            agentAction = new AsynchronousUpdateAction();
        }

        logMessage(5, 0, "UPDATE_BEGIN",
                   "Attempting to update packages on system '" + getSystem().getId() + "'.");

        // waitForNotify only affects this stage; the transfer stage always passes false.
        ActionResult result = agentAction.executeAgentActions(waitForNotify);
        // Called whether or not the stage succeeded, so the agent's warnings are kept either way.
        updateResult(result);

        if (result.isSuccessful())
        {
            logMessage(5, 0, "UPDATE_SUCCESS",
                       "Successfully updated agent packages on system '" + getSystem().getId() + "'.");
        }
        else
        {
            logMessage(1, 2, "UPDATE_FAIL",
                       ("A critical failure has occurred. Not all updates " +
                        "were successfully performed on system '" + getSystem().getId() + "'."));
            // Called even when abort is off, so the handler is marked failed while processing
            // carries on.
            fail();

            if (abort)
            {
                throw new AbortedException("Failed to perform all updates.");
            }
        }

        logMessage(5, 0, "UPDATE_END",
                   "Completed update of packages on system '" + getSystem().getId() + "'.");
        // With abort on, a failure has already thrown above, so false is only returned when abort
        // is off.
        return result.isSuccessful();
    }

    /**
     * @return true if all packages were transfered successfully, otherwise false.
     * @throws AbortedException if an unrecoverable error occurs.
     */
    private boolean transferPackages() throws AbortedException
    {
        // Only INSTALL and UPGRADE updates are given to the transfer action.
        PackageTransferAction agentAction = new PackageTransferAction(updatesWithDepots());

        logMessage(5, 0, "TRANSFER_DEPOT_BEGIN",
                   "Attempting to transfer depot files to agent on system '" +
                   getSystem().getId() + "'.");

        ActionResult result = agentAction.executeAgentActions(false);
        updateResult(result);

        if (result.isSuccessful())
        {
            logMessage(5, 0, "TRANSFER_DEPOT_SUCCESS",
                       "Successfully transfered depot files to agent on system '" + getSystem().getId() + "'.");
        }
        else
        {
            logMessage(1, 2, "TRANSFER_DEPOT_FAIL",
                       ("A critical failure has occurred. Not all " +
                        "depot files necessary for the package update " +
                        "were successfully transfered to the agent " +
                        "on system '" + getSystem().getId() + "'."));
            fail();

            if (abort)
            {
                throw new AbortedException("Failed to transfer depots.");
            }
        }

        logMessage(5, 0, "TRANSFER_DEPOT_END",
                   "Completed transfer of depots to agent on system '" + getSystem().getId() + "'.");
        return result.isSuccessful();
    }

    /**
     * To string.
     *
     * @return string representation.
     */
    public String toString()
    {
        return "Update packages on system '" + getSystem().getId() + "' via deploy " +
               "agent component. " + createUpdateMessage(allInstalls);
    }

    /**
     * Finds and returns those updates which require depots to be
     * transfered to the agent.
     *
     * @return updates with depots to be used in agent installation.
     */
    private List updatesWithDepots()
    {
        List depotUpdates = new ArrayList();
        Iterator iteration = allInstalls.iterator();

        while (iteration.hasNext())
        {
            Update update = (Update) iteration.next();

            // Any other type, including REMOVE, is sent no depot and so never gets an entry in
            // transferResults.
            if (update.getType().equals("INSTALL") ||
                update.getType().equals("UPGRADE"))
            {
                depotUpdates.add(update);
            }
        }

        loggingService.log(6,
                           "Transfering depots for '" + depotUpdates  + "' updates.");
        return depotUpdates;
    }

    /**
     * Defines the action to be performed on an agent installation to transfer a depot to an agent.
     */
    private class PackageTransferAction extends AgentAction
    {
        /** Updates to transfer packages for. */
        private List updates;

        /**
         * Constructor.
         *
         * @param depotUpdates  the updates with depots.
         */
        public PackageTransferAction(List depotUpdates)
        {
            // Message IDs that AgentAction reports for each kind of agent communication failure,
            // in the order of the superclass constructor. The two update actions pass the same
            // set.
            super("AGENT_CONNECTION_REFUSED", "AGENT_FAILED_PERSISTANCE", "AGENT_ILLEGAL_ARGUMENT",
                  "AGENT_ILLEGAL_STATE", "AGENT_IO_ERROR", "AGENT_IO_ERROR_SHUTDOWN", "AGENT_NO_DEPLOY_AGENT_LOADED",
                  "AGENT_SERVICE_TIMEOUT", "AGENT_SERVICE_UNAVAILABLE", "AGENT_TIMEOUT_EXPIRED");
            updates = depotUpdates;
        }

        /**
         * Perform the necessary installation on the agent.
         *
         * @param deployAgent        agent to communicate with installation through
         * @param finalResult       result to add warning messages to..
         * @return whether the action was successful or not
         *
         * @throws IllegalStateException    if the action has been completed.
         * @throws IllegalArgumentException if an install parameter is invalid.
         * @throws RemoteException          if an unexpected remoting exception occurs.
         * @throws AbortedException         if an unrecoverable error is encountered during reporting.
         */
        protected boolean agentInstallation(InstallationIF deployAgent, ActionResult finalResult)
                        throws AbortedException, IllegalArgumentException, IllegalStateException, RemoteException
        {
            boolean success = true;
            loggingService.log(6,
                               "Transfering " + updates.size() + " packages to deploy agent for update."); //$NON-NLS-1$

            Iterator iteration = updates.iterator();

            // The loop continues after a failure so every depot is attempted. A single failure
            // makes the whole stage unsuccessful.
            while (iteration.hasNext())
            {
                Update update = (Update) iteration.next();

                // The environment check runs before each transfer. If it fails, the depot is not
                // sent and no transfer result is stored, so this update is skipped later in the
                // update stage.
                boolean check = checkEnvironment(deployAgent, update, finalResult);

                if (check)
                {
                    boolean transfer = transferPackage(deployAgent, update, finalResult);

                    if (!transfer)
                    {
                        DeployPackage dPackage = (DeployPackage) update.getPackage();
                        logMessage(3, 1, "TRANSFER_DEPOT_FAIL_1",
                                   new Object[] { getSystem().getId(), dPackage },
                                   "Failed to transfer package '" + dPackage + "' to system '" + getSystem().getId() + "'.");
                        success = false;
                    }
                }
                else
                {
                    DeployPackage dPackage = (DeployPackage) update.getPackage();
                    logMessage(3, 1, "CHECK_SPACE_FAIL",
                               new Object[] { getSystem().getId(), dPackage.getId() },
                               "Environment check for package '" + dPackage + "' on system '" +
                               getSystem().getId() + "' failed.");
                    success = false;
                }
            }

            return success;
        }

        /**
         * Use the agent to check to make sure enough free disk space exists on the system to perform installation.
         *
         * @param deployAgent       the agent performing the check.
         * @param update            the update being installed.
         * @param finalResult       the end result to add the response to.
         * @return true if the check passed, otherwise false.
         *
         * @throws RemoteException if an unrecoverable RMI error occurs
         * @throws AbortedException if an unrecoverable error is encountered during reporting.
         */
        private boolean checkEnvironment(InstallationIF deployAgent, Update update, ActionResult finalResult)
                        throws AbortedException, RemoteException
        {
            // Check to make sure enough free space on system to do install.
            InstallPackage aPackage = update.getPackage();
            ActionResult check = deployAgent.environmentCheck(aPackage);
            // The agent's warnings are kept in the final result on success as well as failure.
            finalResult.addWarnings(check.getWarnings());

            if (check.isSuccessful())
            {
                logMessage(5, 0, "AGENT_ENVIRONMENT_CHECK_SUCCESS",
                           new Object[] { getSystem().getId(), aPackage.getId() },
                           "Successfully passed environment check for installation of package '" + aPackage.getId() +
                           "' on system '" + getSystem().getId() + "'. Result of environment check was '" + check + "'.");
            }
            else
            {
                logMessage(1, 2, "AGENT_ENVIRONMENT_CHECK_FAIL",
                           new Object[] { getSystem().getId(), aPackage.getId() },
                           "Failed to install package '" + aPackage.getId() +
                           "'. Not enough free disk space on system '" + getSystem().getId() +
                           "'. Result of environment check was '" + check + "'.");
                fail();

                // With abort off, the failure is only logged and marked. Returning false lets the
                // caller move on to the next update.
                if (abort)
                {
                    throw new AbortedException("Not enough free space for '" + aPackage + "'");
                }
            }

            return check.isSuccessful();
        }

        /**
         * Transfer the packages to the agent.
         *
         * @param deployAgent       the agent the communicate with.
         * @param update            the update for which a package will be transfered.
         * @param finalResult       result to add transfer messages to.
         * @return true if the transfer completes successfully, otherwise false
         * @throws RemoteException  if an unrecoverable RMI error occurs
         * @throws AbortedException if an unrecoverable error is encountered during reporting.
         */
        private boolean transferPackage(InstallationIF deployAgent, Update update, ActionResult finalResult)
            throws AbortedException, RemoteException
        {
            // Stays false when the depot file is missing, or when a local I/O error occurs with
            // abort off.
            boolean success = false;
            DeployPackage dPackage = (DeployPackage) update.getPackage();

            try
            {
                File depotFile = dPackage.getDepot();

                // A missing depot is reported without contacting the agent and leaves no entry in
                // transferResults.
                if (depotFile.exists())
                {
                    FileInputStream fileStream = new FileInputStream(depotFile);
                    RemoteInputStream remoteStream = new RemoteInputStream(fileStream);

                    // STREAM: when dealing with streams for package transfer, this needs to be changed.
                    ActionResult result;
                    try
                    {
                        result = deployAgent.transferPackage(dPackage, remoteStream);
                    }
                    finally
                    {
                        fileStream.close();
                    }
                    success = result.isSuccessful();

                    finalResult.addWarnings(result.getWarnings());
                    // Stored even when the transfer failed, so performUpdate checks isSuccessful
                    // as well as the presence of an entry.
                    transferResults.put(update, result);
                }
                else
                {
                    logMessage(1, 2, "TRANSFER_DEPOT_FAIL_NO_DEPOT",
                               new Object[] { dPackage },
                               ("Failed to transfer depot for package '" + dPackage +
                                "'. No such depot file exists on " + "on server."));
                    fail();

                    if (abort)
                    {
                        throw new AbortedException("Failed to transfer " + dPackage.getId() + " depot");
                    }
                }
            }
            catch (IOException exception)
            {
                // RemoteException is a subclass of IOException, so it is rethrown here. That way
                // an RMI failure reaches the caller as a remote error and is not logged as a local
                // file error.
                if (exception instanceof RemoteException)
                {
                    throw (RemoteException) exception;
                }

                logMessage(1, 2, "TRANSFER_DEPOT_FAIL_IO_ERROR",
                           new Object[] { dPackage },
                           ("Failed to transfer depot for package '" + dPackage +
                            "' because of an unknown I/O error."));
                loggingService.log(3, "Related exception:", exception);

                fail();

                if (abort)
                {
                    throw new AbortedException("Failed to transfer due to an I/O error.");
                }
            }

            return success;
        }
    }

    /**
     * Defines the parts of an action.
     */
    private class AbstractUpdateAction extends AgentAction
    {
        /**
         * Constructor.
         *
         * @param msgConnectionRefused        message ID for connection being refused.
         * @param msgFailedPersistance        message ID for failure to persist result..
         * @param msgIllegalArgument          message ID for illegal argument exception.
         * @param msgIllegalState             message ID for illegal state exception.
         * @param msgIoError                  message ID for IO error.
         * @param msgIoErrorShutdown          message ID for IO error due client shutting down.
         * @param msgNoDeployAgentLoaded      message ID for no agent being loaded on server.
         * @param msgServiceTimeout           message ID for RMI time out.
         * @param msgServiceUnavailable       message ID for agent service unavailability
         * @param msgTimeoutExpired           message ID for timeout expiration.
         */
        public AbstractUpdateAction(String msgConnectionRefused, String msgFailedPersistance, String msgIllegalArgument,
                                    String msgIllegalState, String msgIoError, String msgIoErrorShutdown,
                                    String msgNoDeployAgentLoaded, String msgServiceTimeout,
                                    String msgServiceUnavailable, String msgTimeoutExpired)
        {
            super(msgConnectionRefused, msgFailedPersistance, msgIllegalArgument, msgIllegalState, msgIoError,
                  msgIoErrorShutdown, msgNoDeployAgentLoaded, msgServiceTimeout, msgServiceUnavailable,
                  msgTimeoutExpired);
        }

        /**
         * Utility method for checking if an update should be performed.
         *
         * @param update update used for check.
         * @return true if the update should be performed, otherwise false
         */
        protected boolean performUpdate(Update update)
        {
            boolean performUpdate = false;

            // REMOVE updates run without a depot. Every other type needs a successful transfer
            // result, and only INSTALL and UPGRADE updates are ever transferred. So an update of
            // any other type is always skipped.
            if (!update.getType().equals("REMOVE"))
            {
                // The lookup finds entries because the transfer action was given the same Update
                // instances, both lists coming from allInstalls.
                ActionResult result = (ActionResult) transferResults.get(update);

                if ((result != null) && result.isSuccessful())
                {
                    performUpdate = true;
                }
            }
            else
            {
                performUpdate = true;
            }

            if (!performUpdate)
            {
                loggingService.log(3,
                                   "Package update '" + update + "' being skipped.");
            }

            return performUpdate;
        }
    }

    /**
     * Defines the action to be performed on an agent installation to perform the update, in asynchronous mode.
     */
    private class AsynchronousUpdateAction extends AbstractUpdateAction
    {
        /**
         * Constructor.
         */
        public AsynchronousUpdateAction()
        {
            super("AGENT_CONNECTION_REFUSED", "AGENT_FAILED_PERSISTANCE", "AGENT_ILLEGAL_ARGUMENT",
                  "AGENT_ILLEGAL_STATE", "AGENT_IO_ERROR", "AGENT_IO_ERROR_SHUTDOWN", "AGENT_NO_DEPLOY_AGENT_LOADED",
                  "AGENT_SERVICE_TIMEOUT", "AGENT_SERVICE_UNAVAILABLE", "AGENT_TIMEOUT_EXPIRED");
        }

        /**
         * Perform the necessary installation on the agent.
         *
         * @param deployAgent       agent to communicate with installation through
         * @param finalResult       result to add warning messages to..
         * @return whether the action was successful or not
         *
         * @throws IllegalStateException    if the action has been completed.
         * @throws IllegalArgumentException if an install parameter is invalid.
         * @throws RemoteException          if an unexpected remoting exception occurs.
         */
        protected boolean agentInstallation(InstallationIF deployAgent, ActionResult finalResult)
                        throws IllegalArgumentException, IllegalStateException, RemoteException
        {
            // All eligible updates go to the agent in one message. Skipped ones are only logged by
            // performUpdate and do not call fail() here. If none are eligible, the message is
            // still sent, with no updates in it.
            UpdateInstallation updateMessage = new UpdateInstallation(getSystem());
            Iterator iteration = allInstalls.iterator();

            while (iteration.hasNext())
            {
                Update update = (Update) iteration.next();

                if (performUpdate(update))
                {
                    updateMessage.addUpdate(update);
                }
            }

            // The agent's boolean becomes the stage result. In this mode the system environment is
            // not updated per update as it is in synchronous mode.
            return (deployAgent.updateInstallation(getDescriptor(), updateMessage));
        }
    }

    /**
     * Defines the action to be performed on an agent installation to perform the update, in synchronous mode.
     */
    private class SynchronousUpdateAction extends AbstractUpdateAction
    {
        /**
         * Constructor.
         */
        public SynchronousUpdateAction()
        {
            super("AGENT_CONNECTION_REFUSED", "AGENT_FAILED_PERSISTANCE", "AGENT_ILLEGAL_ARGUMENT",
                  "AGENT_ILLEGAL_STATE", "AGENT_IO_ERROR", "AGENT_IO_ERROR_SHUTDOWN", "AGENT_NO_DEPLOY_AGENT_LOADED",
                  "AGENT_SERVICE_TIMEOUT", "AGENT_SERVICE_UNAVAILABLE", "AGENT_TIMEOUT_EXPIRED");
        }

        /**
         * Perform an update on the agent.
         *
         * @param deployAgent       the agent to send the update to.
         * @param finalResult       end result to report warnings to.
         * @param update            the update to send to the agent
         * @return true if the action completes successfully, otherwise false.
         *
         * @throws IllegalStateException    if the action has been completed.
         * @throws IllegalArgumentException if an unrecoverable error occurs during reporting
         * @throws AbortedException         if an unrecoverable error is encountered during reporting.
         * @throws RemoteException          if an unrecoverable RMI error occurs
         */
        private boolean updateAgent(InstallationIF deployAgent, ActionResult finalResult, Update update)
                throws AbortedException, IllegalArgumentException, IllegalStateException, RemoteException
        {
            loggingService.log(5,
                               "Requesting update '" + update + "' be performed on system '" +
                               getSystem() + "'.");

            // Warnings, including the native installer's log messages, are added to the final
            // result whatever the outcome.
            ActionResult result = deployAgent.updateInstallation(update);
            finalResult.addWarnings(result.getWarnings());

            if (result.isSuccessful())
            {
                loggingService.log(6,
                                   "Obtained action result '" + result + "' from update '" +
                                   update + "' on system '" + getSystem().getId() + "'.");
            }
            else
            {
                loggingService.log(3,
                                   "Update '" + update + "' on system '" + getSystem().getId() +
                                   "' has failed. Result was '" + result + "'.");
                loggingService.log(3,
                                   "Log messages from update from native installer were:\n" +
                                   result.getWarnings() + "\n");
            }

            return result.isSuccessful();
        }

        /**
         * Perform the necessary installation on the agent.
         *
         * @param deployAgent       agent to communicate with installation through
         * @param finalResult       result to add warning messages to..
         * @return whether the action was successful or not
         *
         * @throws IllegalStateException    if the action has been completed.
         * @throws IllegalArgumentException if an install parameter is invalid.
         * @throws RemoteException          if an unexpected remoting exception occurs.
         * @throws AbortedException         if an unrecoverable error is encountered during reporting.
         */
        protected boolean agentInstallation(InstallationIF deployAgent, ActionResult finalResult)
                        throws AbortedException, IllegalArgumentException, IllegalStateException, RemoteException
        {
            boolean success = true;
            // Updates are sent one at a time in list order. When abort stops the loop, the updates
            // before the failing one have already been applied.
            Iterator iteration = allInstalls.iterator();

            while (iteration.hasNext())
            {
                Update update = (Update) iteration.next();

                if (performUpdate(update))
                {
                    boolean result = updateAgent(deployAgent, finalResult, update);

                    if (result)
                    {
                        logMessage(5, 0, "UPDATE_SUCCESS_1",
                                   new Object[] { getSystem().getId(), update },
                                   "Successfully performed update '" + update + "' on system '" +
                                   getSystem().getId() + "'.");
                        // Recorded right after each success, so a later failure does not undo the
                        // environment entries for updates already applied.
                        updateSystemEnvironment(update);
                    }
                    else
                    {
                        logMessage(1, 2, "UPDATE_FAIL_1",
                                   new Object[] { getSystem().getId(), update },
                                   "Failed to peform update '" + update + "' on system '" +
                                   getSystem() + "'.");
                        // With abort off, the loop continues and success stays false for the rest
                        // of the stage.
                        success = false;
                        fail();

                        if (abort)
                        {
                            throw new AbortedException("Failed to perform '" + update + "'.");
                        }
                    }
                }
                else
                {
                    // A skipped update calls fail() but leaves success unchanged, so the returned
                    // value reflects only the updates that were actually sent.
                    logMessage(1, 2, "TRANSFER_DEPOT_FAIL_BAD_SETUP",
                               new Object[] { update },
                               ("Not performing update '" + update + "' due " +
                                "the agent not being properly setup to " + "perform the update."));
                    fail();

                    if (abort)
                    {
                        throw new AbortedException("Failed to perform '" + update + "'. Agent not " +
                                                   "initialized properly.");
                    }
                }
            }

            return success;
        }
    }
}
