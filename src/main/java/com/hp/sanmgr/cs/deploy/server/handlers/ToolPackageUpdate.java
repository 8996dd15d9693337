package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployAction;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.sequence.InstallSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.toolkit.PackageInstallation;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class handles updating a package through the use of the deployment
 * agent's administrative tool. It uses the information already provided to the
 * deployment server to indicate which packages are left to install.
 */
@SuppressWarnings("all")
public class ToolPackageUpdate extends AbstractDeployContentHandler {

    // A list of all installations that this handler is responsible for
    // installing.
    private List allInstalls;

    // A list of installs that still remain to attempt to make.
    private List remainingInstalls;

    // A flag to indicate if an abort is necessary on failure.
    private boolean abort;
    
    /**
     * Instantiates a new tool package update.
     * 
     * @param system the system
     * @param logger the log service
     * @param server the server
     * @param list the list of installations
     * @param abortOnFailure if set to true this class should fully abort trying
     *            to update a system upon a failure to install
     */
    public ToolPackageUpdate(SystemEnvironment system, LoggingService logger,
            DeployServer server, List list, boolean abortOnFailure) {
        super(1048576L, 16L, "Update agent installed packages",
                "Update agent installed packages", system, server, logger);

        setBundleName("com.hp.sanmgr.cs.deploy.common." +
                "warning.resources.PackageUpdate");
        
        // The caller's list is kept as given and is only read, for the summary in toString().
        allInstalls = list;
        // A separate copy, because successful installs are removed from it while the caller's list
        // and allInstalls stay whole. A null list throws NullPointerException here.
        remainingInstalls = new LinkedList(list);
        abort = abortOnFailure;
    }

    /**
     * A method to actually begin the operation the content handler is
     * responsible for. It should throw an Aborted exception if a problem is
     * reached where the entire update operation should be stopped.
     * 
     * @throws AbortedException thrown if the method results in an error where
     *             the entire update process needs to be aborted
     */
    @Override
    public void begin() throws AbortedException {
        super.begin();
        logMessage(5, 0, "BEGIN", new StringBuffer().append(
                "Tool based package update for system '").append(
                getSystem().getId()).append("' beginning.").toString());
        
        advanceStage();

        // The return value is not needed: every successful install is removed from
        // remainingInstalls, so whatever is left afterwards is exactly the set that failed.
        toolUpdate();

        // Any installs still remaining could not be performed.
        if (remainingInstalls.size() > 0) {
            logMessage(1, 2, "FAIL", new Object[]{
                        getSystem().getId(), remainingInstalls}, 
                    new StringBuffer().append(
                    "A critical failure has occurred. Failed to update all " + 
                    "packages on system '").append(
                    getSystem().getId()).append(
                    "'. Packages that could not ").append(
                    "be installed were '").append(
                    remainingInstalls).append("'.").toString());

            // Marks the handler failed even when abort is false and the update goes on.
            fail();

            if (abort) {
                throw new AbortedException(
                        "Not all packages could be installed.");
            }
        }

        // Reached only when every install succeeded or abort is false. An AbortedException from
        // above or from toolUpdate() skips the flush.
        flushRecords();

        logMessage(5, 0, "END", new StringBuffer().append(
                "Tool based package update for system '").append(getSystem().getId()).
                append("'has completed.").toString());
    }

    /**
     * This method will run through the internal list of installs once
     * attempting to install each one. It does this using the tool API
     * on the deployment agent.
     * 
     * @return true if all installs were performed successfully
     * @throws AbortedException thrown if the update has to be aborted
     */
    @SuppressWarnings("unchecked")
    protected boolean toolUpdate() throws AbortedException {
        boolean success = true;

        // Attempt to perform the checks and the attempt the install
        // through the tool
        PackageUpdateTool toolBundle = new PackageUpdateTool();
        // Overwrites the initial true, so the result is exactly what executeTool() reports.
        success = toolBundle.executeTool();

        return success;
    }

    /**
     * Returns the sequence that needs to be run to perform a batch update for
     * this content handler.
     * 
     * @return the deployment Sequence to perform the update
     */
    @Override
    public Sequence createSequence() {
        return new InstallSequence();
    }

    /**
     * Returns a human readable summary of the operation performed by the
     * content handler.
     * 
     * @return a human readable summary of the work to be performed
     */
    @Override
    public String toString() {
        return new StringBuffer().append("Update packages on system '").append(
                getSystem().getId()).append("' via administrative tools. ").append(
                createUpdateMessage(allInstalls)).toString();
    }

    /**
     * A tool bundle that checks the disk space on the host and transfers the
     * depot if there is sufficient disk space.
     * 
     */
    private class PackageUpdateTool extends ToolBundle {

        /**
         * Instantiates a new package update tool.
         * 
         */
        public PackageUpdateTool() {
            // Only the TOOL_UPDATE_ keys differ from ToolMigration's; the TOOL_FAIL_ keys and
            // TOOL_SUCEESS are shared and must keep their spelling.
            super("PackageInstallation", 
                    "TOOL_UPDATE_FAIL_NO_TOOLS",
                    "TOOL_UPDATE_FAIL_INVALID_AUTHEN",
                    "TOOL_UPDATE_FAIL_INVALID_TOOL",
                    "TOOL_UPDATE_FAIL_SERVICE_FAILURE",
                    "TOOL_UPDATE_FAIL_SERVICE_UNAVAILABLE",
                    "TOOL_UPDATE_FAIL_TIME_OUT_EXPIRED", "TOOL_UPDATE_FAIL",
                    "TOOL_FAIL_ILLEGAL_ARG", 
                    "TOOL_FAIL_INVALID_AUTHEN",
                    "TOOL_FAIL_SERVICE_FAILURE",
                    "TOOL_FAIL_SERVICE_UNAVAILABLE",
                    "TOOL_FAIL_TIME_OUT_EXPIRED", "TOOL_SUCEESS");
        }

        /**
         * Installs a single package on the system. Checks the disk space
         * required for the package first, then copies the depot, performs
         * the update and deletes the depot again.
         * 
         * @param result the action result to place the results into
         * @param tool the installation tool
         * @param update the update to perform
         * @param dPackage the package to deploy
         * @return true if successful
         * @throws AbortedException
         * @throws IllegalArgumentException
         * @throws InvalidAuthenticationException
         * @throws ServiceFailureException
         * @throws ServiceNotAvailableException
         * @throws TimeOutExpiredException
         */
        private boolean packageInstall(ActionResult result,
                PackageInstallation tool, Update update, DeployPackage dPackage)
                throws AbortedException, IllegalArgumentException,
                InvalidAuthenticationException, ServiceFailureException,
                ServiceNotAvailableException, TimeOutExpiredException {

            // Order is space check, depot copy, update, depot delete. Returns false without
            // throwing when abort is false and the check or copy fails.
            boolean success = false;

            ActionResult check = null;
            logMessage(5, 0, "CHECK_SPACE", new Object[]{
                getSystem().getId(), dPackage.getId()}, new StringBuffer().append(
                    "Checking disk free space for package '").append(
                    dPackage.getId()).append("' on system '").append(
                    getSystem().getId()).append("'.").toString());

            // On success the check result is not passed to updateResult(); only a failing check is
            // recorded, in the else branch.
            check = tool.environmentCheck(getSystem(), dPackage);
            if (check.isSuccessful()) {
                logMessage(5, 0, "TRANSFER_DEPOT", new Object[]{
                    getSystem().getId(), dPackage.getId()}, new StringBuffer().append(
                    "Transfering depot for package '").append(
                    dPackage.getId()).append("' on system '").append(
                    getSystem().getId()).append("'.").toString());

                // The update runs only on a depot that was actually copied, and the delete below
                // is attempted only in that case.
                if (tool.copyDepot(getSystem(), dPackage)) {

                    // The depot is deleted whether this returns true or false, or throws.
                    try {
                    success = packageUpdate(result, tool, update, dPackage);
                    } finally {

                    logMessage(5, 0, "DELETE_DEPOT", new Object[]{
                        getSystem().getId(), dPackage.getId()}, new StringBuffer().append(
                        "Deleting depot for package '").append(
                        dPackage.getId()).append("' on system '").append(
                        getSystem().getId()).append("'.").toString());

                    // Attempt to delete the transferred depot
                    if (!tool.deleteDepot(getSystem(), dPackage)) {
                        // A failed delete is logged at a lower level and does not change success;
                        // the package update itself has already finished.
                        logMessage(3, 1, "DELETE_DEPOT_FAIL",
                                new Object[]{getSystem().getId(),
                                        dPackage.getId()}, new StringBuffer()
                                        .append("Failed to delete depot for package '").append(
                                                dPackage.getId()).append(
                                                "' on system '").append(
                                                getSystem().getId()).append("'.")
                                        .toString());
                    }
                    }

                } else {
                    logMessage(1, 2, "TOOL_TRANSFER_DEPOT_FAIL",
                            new Object[]{getSystem().getId(),
                                    dPackage.getId()}, new StringBuffer()
                                    .append(
                                        "A critical failure has occurred. " + 
                                        "Failed to transfer depot for package '").append(
                                        dPackage.getId()).append(
                                        "' on system '").append(
                                        getSystem().getId()).append("'.").toString());
                    // A transfer failure marks the handler failed whether or not abort is set.
                    fail();

                    if (abort)
                        throw new AbortedException("Package '" +
                                dPackage.getId() +
                                "' could not be transfered");
                }
            } else {
                logMessage(1, 2, "CHECK_SPACE_FAIL",
                        new Object[]{getSystem().getId(), dPackage.getId()}, 
                        new StringBuffer().append(
                            "A critical failure has occurred. " + 
                            "Insufficient space to install/update package '").append(
                            dPackage.getId()).append(
                            "' on system '").append(getSystem().getId()).append(
                            "'.").toString());

                // Update the result to indicate what step failed
                updateResult(check);
                // The handler is marked failed after the failing check has been recorded.
                fail();

                if (abort) {
                    throw new AbortedException("Package '" + dPackage.getId() +
                            "' could not be transfered");
                }
            }

            // Only packageUpdate() can make this true; every other path leaves it false.
            return success;
        }

        /**
         * Performs the install, remove or upgrade of a single package on the
         * system, depending on the type of the update.
         * 
         * @param result the result to install into
         * @param tool the tool to use for the installation
         * @param update the update to perform
         * @param iPackage The installation package
         * @return true if successful<br>
         *         false if unsuccessful
         * @throws InvalidAuthenticationException if cannot authenticate to the
         *             remote host
         * @throws TimeOutExpiredException if communications time-out has expired
         * @throws ServiceFailureException if the deployment agent indicates a
         *             failure
         * @throws IllegalArgumentException if a major failure has caused the
         *             update to fail.
         */
        private boolean packageUpdate(ActionResult result, PackageInstallation tool, 
                Update update, InstallPackage iPackage)
                throws AbortedException, IllegalArgumentException,
                InvalidAuthenticationException, ServiceFailureException,
                ServiceNotAvailableException, TimeOutExpiredException {
            ActionResult installResult;
            boolean success = false;

            installResult = null;

            // Exactly "INSTALL", "REMOVE" and "UPGRADE" are accepted, case-sensitively. A null
            // type throws NullPointerException.
            if (update.getType().equals("INSTALL")) {
                logMessage(5, 0, "INSTALL_PKG",
                        new Object[]{getSystem().getId(), iPackage.getId()},
                        new StringBuffer().append(
                                "Attempting to install package '").append(
                                iPackage.getId()).append(
                                "' on to system '").append(getSystem().getId())
                                .append("'.").toString());

                // The cast holds because non-REMOVE updates arrive here through packageInstall(),
                // which was given the result of getDeployPackage().
                installResult = tool.installPackage(getSystem(),
                        (DeployPackage) iPackage);
            } else if (update.getType().equals("REMOVE")) {
                logMessage(5, 0, "REMOVE_PKG", new Object[]{
                    getSystem().getId(), iPackage.getId()}, new StringBuffer().append(
                    "Attempting to remove package '").append(
                    iPackage.getId()).append(
                    "' on to system '").append(getSystem().getId())
                    .append("'.").toString());

                // Removal passes the plain InstallPackage; no depot is needed, so there is no
                // cast.
                installResult = tool.removePackage(getSystem(), iPackage);
            } else if (update.getType().equals("UPGRADE")) {
                logMessage(5, 0, "UPGRADE_PKG",
                        new Object[]{getSystem().getId(), iPackage.getId()},
                        new StringBuffer().append(
                                "Attempting to upgrade package '").append(
                                iPackage.getId()).append(
                                "' on to system '").append(getSystem().getId())
                                .append("'.").toString());

                installResult = tool.updatePackage(getSystem(),
                        (DeployPackage) iPackage);
            } else {
                // Any other type is fatal whatever the abort flag is.
                logMessage(1, 2, "INVALID_TYPE",
                        new Object[]{getSystem().getId(), iPackage.getId(), update},
                        new StringBuffer().append(
                                "A critical failure has occurred. " + 
                                "Invalid update operation specified for package '").append(
                                iPackage.getId()).append(
                                "' on to system '").append(
                                getSystem().getId()).append("'. Update was '")
                                .append(update).append("'.").toString());
                fail();
                throw new AbortedException("Invalid update '" + update + "'.");
            }

            loggingService.log(6, new StringBuffer().append(
                    "Obtained action result '").append(installResult).append(
                    "' from update '").append(update).append(
                    "' on system '").append(getSystem()).append("'.").toString());

            // Check for a null result
            if (installResult == null) {
                // A null result from the tool is fatal whatever the abort flag is.
                logMessage(1, 2, "INVALID_TYPE",
                        new Object[]{getSystem().getId(), iPackage.getId()},
                        new StringBuffer().append(
                                "A critical failure has occurred. " + 
                                "Invalid update result obtained for package '").append(
                                iPackage.getId()).append(
                                "' on to system '").append(
                                getSystem().getId()).append("'.").toString());
                fail();
                throw new AbortedException("Null result from update tool.");
            }

            // This is to make sure that the update of the
            // systems and the actual action result are synced.
            updateResult(installResult);

            if (installResult.isSuccessful()) {
                logMessage(5, 0, "TOOL_UPDATE_SUCCESS", new Object[]{
                    getSystem().getId(), iPackage.getId()}, new StringBuffer().append(
                    "Update of package '").append(
                    iPackage.getId()).append(
                    "' on to system '").append(getSystem().getId()).append("' was " +
                            "successful.").toString());

                // The system environment is changed only for an update the tool reported as
                // successful.
                updateSystemEnvironment(update);

                success = true;
            } else {
                logMessage(1, 2, "TOOL_UPDATE_FAIL",
                        new Object[]{getSystem().getId(), iPackage.getId()},
                        new StringBuffer().append(
                                "A critical failure has occurred. " + 
                                "Update of package '").append(
                                iPackage.getId()).append("' on to ").append(
                                "system '").append(getSystem().getId()).append(
                                "' has failed.").toString());

                loggingService.log(3, new StringBuffer().append(
                        "Log messages from update from native installer were:\n").append(
                        installResult.getWarnings()).append("\n").toString());

                // An unsuccessful tool result aborts only when abort is set; otherwise false is
                // returned and the install stays in remainingInstalls.
                fail();

                if (abort) {
                    throw new AbortedException("Package '" +
                            iPackage.getId() + "' could not be updated");
                }
            }

            return success;
        }

        /* (non-Javadoc)
         * @see com.hp.sanmgr.cs.deploy.server.handlers.AbstractDeployContentHandler.ToolBundle#toolPackageInstall(com.hp.sanmgr.cs.deploy.toolkit.PackageInstallation)
         */
        @Override
        protected boolean toolPackageInstall(
                PackageInstallation tool) throws AbortedException,
                IllegalArgumentException, InvalidAuthenticationException,
                ServiceFailureException, ServiceNotAvailableException,
                TimeOutExpiredException {

            Update installation;
            InstallPackage iPackage;
            DeployPackage dPackage;

            boolean toolSuccess = true;
            boolean success;

            ActionResult result;
            DeployAction action;

            // The iterator's own remove() is used below, so the list can shrink during the walk
            // without a ConcurrentModificationException.
            Iterator iteration = remainingInstalls.iterator();

            while (iteration.hasNext()) {

                installation = (Update) iteration.next();
                iPackage = installation.getPackage();
                success = false;

                // Each install gets its own action and result, stamped with the time its attempt
                // starts.
                action = new DeployAction(getSystem().getId(), installation
                        .getType());
                result = new ActionResult(action, new Date());

                // A removal skips the space check and depot transfer and goes straight to the
                // tool.
                if (installation.getType().equals("REMOVE")) {
                    success = packageUpdate(result, tool, installation, iPackage);
                } else {
                    dPackage = getDeployPackage(iPackage);
                    success = packageInstall(result, tool, installation, dPackage);
                }

                // Skipped when an exception leaves the loop, so an aborted install's result is
                // never completed.
                result.completed(success);

                if (success) {
                    // Only successful installs leave the list; failed ones stay for begin() to
                    // report and for any later run.
                    iteration.remove();
                } else {
                    // The loop does not stop on a failure; the remaining installs are still
                    // attempted.
                    toolSuccess = false;
                }
            }

            return toolSuccess;
        }
    }
}
