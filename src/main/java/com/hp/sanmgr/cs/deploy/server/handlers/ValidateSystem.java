package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.sequence.ValidateSystemSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * This class handles validating a system prior to updating it.
 */
public class ValidateSystem extends IdentifySystem {

    /**
     * A snapshot of the system's packages taken at construction; later changes to the system's set
     * are what the comparison detects.
     */
    private Set expectedPackages;
    private boolean startAgent;

    /**
     * Creates a handler that will validate that the packages on the
     * host system match the packages on the deploy server.
     *
     * @param aSystem The system to validate
     * @param aDeployServer the deployment server reference
     * @param aLoggingService the logging service
     * @param startAgentOnSystem flag to indicate if an attempt should be made to
     * start the agent if it is found to be not running.
     */
    public ValidateSystem(SystemEnvironment aSystem,
            DeployServer aDeployServer, LoggingService aLoggingService, boolean startAgentOnSystem) {
        super(aSystem, aDeployServer, aLoggingService);

        setBundleName("com.hp.sanmgr.cs.deploy.common." +
                "warning.resources.Identification");

        // Copied rather than shared, so the snapshot keeps its contents when the system's set is
        // replaced or changed. A null set throws NullPointerException.
        expectedPackages = new HashSet(aSystem.getPackages());
        startAgent = startAgentOnSystem;
    }

    /**
     * A method to actually begin the operation this handler performs.
     * It will throw an Aborted exception if a problem is reached where
     * the the sequence should stop.
     *
     * @throws AbortedException if the handler should not continue
     */
    @Override
    public void begin() throws AbortedException {
        // The inherited identification runs first, so the packages are compared only after it has
        // completed.
        super.begin();

        logMessage(5, 0, "VALIDATE_PACKAGES_BEGIN", new StringBuffer().append(
                "Verifying currently installed packages on host system '").
                append(getSystem().getId()).append("'.").toString());

        advanceStage();

        if (!validatePackages()) {
            logMessage(0, 2, "VALIDATE_PACKAGES_FAIL_CHECK", new StringBuffer().append(
                    "Set of packages installed on host system '").append(
                    getSystem().getId()).append("' do not match the set ").append(
                    "of expected packages.").append(
                    "The update/remove operation has been aborted ").append(
                    "as a precaution.  If you still wish to proceed, ").append(
                    "please restart the update/remove operation for ").append(
                    "this host system.").toString());

            logMessage(0, 2, "VALIDATE_PACKAGES_FAIL_CHECK", new StringBuffer().append(
                    "The expected pacakges:").append(expectedPackages).append(
                            ". But the actual packages:").append(getSystem().getPackages()).toString());

            // A mismatch always aborts, whatever startAgent is; there is no flag to continue past
            // it.
            fail();

            throw new AbortedException("Packages on agent do not match "
                        + "packages known on server.");
        } 

        logMessage(5, 0, "VALIDATE_PACKAGES_END", new StringBuffer().append(
                "Finished verifying installed packages on system '").
                append(getSystem().getId()).append("'.").toString());

        logMessage(5, 0, "VALIDATE_START_AGENT", new StringBuffer().append(
                "Making sure the agent is started on system '").
                append(getSystem().getId()).append("'.").toString());

        // The stage is advanced even when startAgent is false and nothing more is done.
        advanceStage();

        if (startAgent) {
            startAgentIfNeeded();
        }
    }

    /**
     * Returns the sequence this handler follows to perform it's
     * function.
     */
    @Override
    protected Sequence createSequence() {
        return new ValidateSystemSequence();
    }

    /**
     * Returns a boolean indicating if the packages that are expected on
     * the system match the actual packages installed.
     *
     * @return true if the expected and actual package lists match
     * @throws AbortedException if the handler should not continue
     */
    private boolean validatePackages() throws AbortedException {
        // Set equality ignores order but depends on the package elements' equals() and hashCode();
        // an element present on one side only gives false.
        return expectedPackages.equals(getSystem().getPackages());
    }

    private void startAgentIfNeeded() throws AbortedException {
        // Start the agent through the tools if it is not available.
        if (!getSystem().getProperties().getBoolean("AGENT_AVAILABLE")) {

            // A separate handler is run in-line here and shares this handler's action handler.
            ToolConfig handler = new ToolConfig(this.getSystem(),
                    this.loggingService, this.getDeployServer(),
                    false, new LinkedList(), false, "", true, false, false, true);
            // The handler gets a fresh result for the system, labelled "START_AGENT_BEGIN".
            handler.setActionResult(new ActionResult(this.getSystem().getId(), "START_AGENT_BEGIN"));
            handler.setActionHandler(this.getDeployActionHandler());
            handler.begin();
            // Not reached if begin() throws; the AbortedException propagates out of this handler.
            handler.end();
        }
    }

    /**
     * Returns a human readable description of the actions this handler
     * will perform.
     */
    @Override
    public String toString() {
        return new StringBuffer().append("Validate system '").append(
                getSystem().getId()).append("' via ").append(
                "the deploy agent, and if necessary using administrative tools.").toString();
    }
}
