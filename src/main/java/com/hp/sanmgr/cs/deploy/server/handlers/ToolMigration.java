package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.sequence.MigrationSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.toolkit.PackageInstallation;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.util.HashSet;

/**
 * This class handles migrating a system from the old, pre-deploy
 * legacy agent using the administrative tools.
 */
public class ToolMigration extends AbstractDeployContentHandler {

    /**
     * When true, a failed migration throws AbortedException. When false, the handler is only
     * marked failed and begin() runs on to the END message.
     */
    private boolean abortOnFailure;

    public ToolMigration(SystemEnvironment aSystem,
            LoggingService aLogService, DeployServer aServer,
            boolean migrationFailureIsFatal) {
        super(131072L, 2L,
                "Update agent installed packages",
                "Update agent installed packages",
                aSystem, aServer, aLogService);

        setBundleName("com.hp.sanmgr.cs.deploy.common." +
                "warning.resources.Migration");
        abortOnFailure = migrationFailureIsFatal;
    }

    /**
     * A method to actually begin the operation the content handler is
     * responsible for.  It should throw an Aborted exception if a problem
     * is reached where the entire update operation should be stopped.
     *
     * @throws AbortedException thrown if the method results in an error
     * where the entire update process needs to be aborted
     */
    @Override
    public void begin() throws AbortedException {
        advanceStage();
        this.logMessage(5, 0, "BEGIN", new StringBuffer().append(
                "Tool based migration for system '").append(getSystem().getId()).
                append("' beginning.").toString());

        // MigrationTool is an inner class, so it works on this handler's system, logging service
        // and result.
        ToolBundle toolBundle = new MigrationTool();

        // Attempt to perform the migration through using the tool.
        if (!toolBundle.executeTool()) {
            // Record the fact that it failed in the logs.
            this.logMessage(1, 2, "FAIL",
                    new StringBuffer().append("A critical failure has " +
                    "occurred while attempting to migrate a legacy " +
                    "agent on system '").append(getSystem().getId()).append(
                    "'. Please check the deployment").append(
                    " logs for more information.").toString());
            // fail() runs whether or not abortOnFailure is set, so the failure is always recorded
            // before any abort.
            fail();

            // With abortOnFailure false, control falls through to the END log even though the
            // migration failed.
            if(abortOnFailure)
                throw new AbortedException("Failed to migrate system");
        } else {
            this.logMessage(5, 0, "SUCCESS", new StringBuffer().append(
                    "Successfully migrated the legacy agent installed on system '").
                    append(getSystem().getId()).append("'.").toString());
        }

        this.logMessage(5, 0, "END", new StringBuffer().append(
                "Tool based migration for system '").append(getSystem().getId()).
                append("' completed.").toString());
    }

    /**
     * Returns the sequence that needs to be run to perform a batch
     * update for this content handler.
     *
     * @return the deployment Sequence to perform the update
     */
    @Override
    public Sequence createSequence() {
        return new MigrationSequence();
    }

    /**
     * Returns a human readable summary of the operation performed
     * by the content handler.
     *
     * @return a human readable summary of the work to be performed
     */
    @Override
    public String toString() {
        return "Migrate legacy host agent using adminitrative tools.";
    }

    /**
     * A tool bundle does the actual updating of a system using the tools.
     */
    private class MigrationTool extends ToolBundle {

        /**
         * Instantiates a new migration tool.
         */
        public MigrationTool() {
            // These strings are passed as they stand. Only the TOOL_MIGRATE_ keys differ from the
            // ones ToolPackageUpdate uses; the TOOL_FAIL_ keys and TOOL_SUCEESS are shared, so
            // their spelling must stay as it is.
            super("PackageInstallation", "TOOL_MIGRATE_FAIL_NO_TOOLS",
                    "TOOL_MIGRATE_FAIL_INVALID_AUTHEN",
                    "TOOL_MIGRATE_FAIL_INVALID_TOOL",
                    "TOOL_MIGRATE_FAIL_SERVICE_FAILURE",
                    "TOOL_MIGRATE_FAIL_SERVICE_UNAVAILABLE",
                    "TOOL_MIGRATE_FAIL_TIME_OUT_EXPIRED", "TOOL_MIGRATE_FAIL",
                    "TOOL_FAIL_ILLEGAL_ARG", "TOOL_FAIL_INVALID_AUTHEN",
                    "TOOL_FAIL_SERVICE_FAILURE",
                    "TOOL_FAIL_SERVICE_UNAVAILABLE",
                    "TOOL_FAIL_TIME_OUT_EXPIRED", "TOOL_SUCEESS");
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

            boolean success = false;
            ActionResult result = tool.migrateLegacyAgent(getSystem());
            // The result is recorded before success is tested, so a failed migration's result is
            // kept as well.
            updateResult(result);

            if (result.isSuccessful()) {
                loggingService.log(5, new StringBuffer().append(
                        "Result from migration of agent on system '").append(
                        getSystem().getId()).append("' was '").append(result).append(
                        "'.").toString());

                // Empty the set of packages installed on the system and send
                // the modified environment to the agent.
                getSystem().setPackages(new HashSet());
                // This must follow setPackages(), or the old package set would be sent instead of
                // the emptied one.
                updateSystemEnvironment(getSystem());
                success = true;
            } else {
                loggingService.log(1, new StringBuffer().
                        append("Failed to migrate legacy agent on " +
                                "system '").append(getSystem().getId()).
                                append("'. Result of migration was '").append(
                                result).append("'.").toString());
            }

            // False only when the migration result was unsuccessful; exceptions from the tool
            // propagate instead.
            return success;
        }
    }
}
