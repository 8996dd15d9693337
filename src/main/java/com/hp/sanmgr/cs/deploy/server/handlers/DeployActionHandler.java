package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployAction;
import com.hp.sanmgr.cs.deploy.common.Record;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.Warning;
import com.hp.sanmgr.cs.deploy.common.messages.ActionResultMessage;
import com.hp.sanmgr.cs.deploy.record.EnvironmentDatabase;
import com.hp.sanmgr.cs.deploy.record.HistoricRecord;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.harvester.handlers.ContentActionHandler;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.util.Iterator;
import java.util.List;

/**
 * Deploy action handler. Handles the execution and managment of content handlers for the processing of
 * the sequence of deploy activities necessary to assemble the configuration of a system element.
 */
public class DeployActionHandler extends ContentActionHandler
{
    /** The deploy server. */
    private DeployServer deployServer;

    /** Action result of action handler. */
    private ActionResult actionResult;

    /** Event service used for posting the action result when the action completes. */
    private EventService eventService;

    /** The environment database. */
    private EnvironmentDatabase environmentDatabase;

    /** The historic record database. */
    private HistoricRecord historicRecord;

    /** Was this action cancelled. **/
    private volatile boolean userCancel;

    /** Was this action aborted. **/
    private volatile boolean wasAborted;

    /** System which is the subject of the deployment. */
    private SystemEnvironment system;

    /**
     * Constructor.
     *
     * @param anActionResult        ActionResult that will be updated for the action
     * @param aSystem               system being acted on
     * @param priority              priority for action
     * @param loggingService        for use in reporting log messages
     * @param aDeployServer         back reference to my DeployServer instance
     * @param dataContentHandlers   handlers for the action
     */
    public DeployActionHandler(ActionResult anActionResult, SystemEnvironment aSystem, int priority,
                               LoggingService loggingService, DeployServer aDeployServer, List dataContentHandlers)
    {
        super(anActionResult.getAction(), priority, loggingService, dataContentHandlers);

        deployServer = aDeployServer;
        // aDeployServer must be non-null, and its services are read once here rather than on each
        // use.
        eventService = deployServer.getEventService();
        actionResult = anActionResult;
        userCancel = false;
        wasAborted = false;
        system = aSystem;
        environmentDatabase = deployServer.getEnvironment();
        historicRecord = deployServer.getHistoricRecord();
    }

    /**
     * Abort an executing data action handler. This method can be called to stop a data action that
     * is in the process of executing or is scheduled for execution. This methods should be called
     * when it is determined that there is an error during the execution of the data action and it
     * needs to be stopped.
     *
     * @return true if the action handler was aborted successfully, otherwise false
     */
    public boolean abort()
    {
        // Set before the result is completed so that checkAborted reports the abort. It is
        // volatile because abort can be called from a different thread than the one running the
        // action.
        wasAborted = true;

        try
        {
            // cancelAction sets userCancel before calling here, so a user cancel is recorded as
            // ACTION_CANCELED rather than ACTION_ABORTED.
            if (userCancel)
            {
                actionResult.completed(Warning.ACTION_CANCELED, false);
            }
            else
            {
                actionResult.completed(Warning.ACTION_ABORTED, false);
            }
        }
        catch (IllegalStateException exception)
        {
            // The result can be completed only once. If it already was, the abort still goes ahead
            // and only this note is logged.
            loggingService.log(5,
                               "Action result has been marked as completed, and " +
                               "can not be updated with addition information " +
                               "relating to the cause of an abort that has " + "been triggered.");
        }

        return super.abort();
    }

    /**
     * Cancel an executing action which is being canceled by a user through an administrative interface.
     *
     * @return true if the cancel was handled properly, otherwise false.
     */
    public boolean cancelAction()
    {
        loggingService.log(4, "Deployment action handler being canceled by user.");
        // Must be set before abort(), which reads it to choose the warning.
        userCancel = true;
        return abort();
    }

    /**
     * Check to see if an action has been aborted, and if so throw the abort exception. If the
     * action has been canceled or aborted, a matching warning is added to the action result.
     *
     * @throws AbortedException if the action has been aborted.
     */
    protected void checkAborted() throws AbortedException
    {
        try
        {
            super.checkAborted();
        }
        catch (AbortedException exception)
        {
            // A cancel sets both flags, so userCancel is tested first.
            if (userCancel)
            {
                actionResult.addWarning(Warning.ACTION_CANCELED);
            }
            else if (wasAborted)
            {
                actionResult.addWarning(Warning.ACTION_ABORTED);
            }

            throw exception;
        }
    }

    /**
     * Use the handle action routine to encapsulate the ordering of all content handler processing.
     *
     * @throws AbortedException if the handler has aborted execution.
     */
    public void handleAction() throws AbortedException
    {
        try
        {
            // Users should be told what action is occurring on system.
            StringBuffer buffer = new StringBuffer();
            buffer.append("Deployment activities beginning. ");
            buffer.append("Actions to perform:\n");

            int count = 1;
            Iterator iteration = getContentHandlers().iterator();

            while (iteration.hasNext())
            {
                buffer.append("\t" + count + ") ");
                buffer.append(iteration.next().toString());
                buffer.append("\n");
                count++;
            }

            loggingService.log(4, buffer.toString());

            super.handleAction();
        }
        catch (AbortedException exception)
        {
            // Marks failure before rethrowing so that isSuccessful() in the finally block reports
            // it.
            fail();
            throw exception;
        }
        finally
        {
            try
            {
                // After an abort or cancel has already completed the result, this throws
                // IllegalStateException. The earlier completion then stands.
                actionResult.completed(isSuccessful());
            }
            catch (IllegalStateException exception)
            {
                loggingService.log(5,
                                   "Action result has been previously marked as completed, " +
                                   "and can not be marked as having completed normally.");
            }

            // Runs after success and abort alike. The result is completed first, so the record and
            // the message carry its final state. Flushing after adding the record persists it
            // before listeners are sent the message.
            updateHistoricRecord(actionResult);
            flushRecords();
            ActionResultMessage message = new ActionResultMessage(getDeployAction().getSystemId(), actionResult);
            eventService.sendMessage(message);

            if (!isSuccessful())
            {
                loggingService.log(3,
                                   "An error was encountered while performing action(s) for " +
                                   "system '" + getDeployAction().getSystemId() + "' resulting in a " +
                                   "complete or partial failure. Please " +
                                   "examine the log messages prior to this " + "message for more information.");
            }
        }
    }

    /**
     * Persist any records during the execution of action handler content handlers.
     */
    protected void flushRecords()
    {
        // Each store is flushed even if the other fails. Failures are only logged and do not
        // change the action's success.
        if (!environmentDatabase.flush())
        {
            loggingService.log(3, "Failed to update system environment.");
        }

        if (!historicRecord.flush())
        {
            loggingService.log(3, "Failed to update historic record.");
        }
    }

    /**
     * @return the actionResult
     */
    public ActionResult getActionResult()
    {
        return actionResult;
    }

    /**
     * Accessor for the DeployAction action being performed on the system by this
     * DeployActionHandler.
     *
     * @return the DeployAction being handled
     */
    public DeployAction getDeployAction()
    {
        return (DeployAction) super.getActionSequence();
    }

    /**
     * Convenience method for updating the historic record with an action result.
     *
     * @param result    action result for inclusion in historic record.
     *
     * @return true if the update was successful, otherwise false
     */
    protected boolean updateHistoricRecord(ActionResult result)
    {
        Record record = new Record(result);

        if (historicRecord.addRecord(system.getId(), record))
        {
            loggingService.log(5,
                               "Updated historic record for system '" + system.getId() + "'.");
            return true;
        }
        else
        {
            loggingService.log(1,
                               "Failed to updated historic record for system '" + system.getId() + "'.");
            return false;
        }
    }
}
