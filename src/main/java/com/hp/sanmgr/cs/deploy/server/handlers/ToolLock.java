/*
 * Obtains or releases a system's install lock through the PackageInstallation tool. The
 * constructor chosen fixes the mode: the five-argument one sets up locking for a given server id,
 * and the three-argument one sets up unlocking. begin picks the matching private ToolBundle
 * subclass and runs its executeTool. On a false result it calls fail() and always throws
 * AbortedException, because this handler has no option to continue. LockTool judges success by who
 * owns the lock afterwards, not by the return value of the lock call.
 */
package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.sequence.LockSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.toolkit.PackageInstallation;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

/**
 * This handler performs a lock or unlock operation for a system.
 * A lock operation will try to obtain the system's install lock and
 * then retrieve the Id of the lock owner.
 *
 */
public class ToolLock extends AbstractDeployContentHandler {

    /**
     * Mode flag set only by the constructors: true for lock, false for unlock.
     */
    private boolean lock;
    /**
     * When true, a lock held by another server, or a null lock id, is still reported as obtained.
     * The unlock constructor leaves it false.
     */
    private boolean lockOverride;
    /**
     * Id compared against the lock owner after locking. The unlock constructor sets it to an empty
     * string, and no unlock path reads it.
     */
    private String serverRuid;

    /**
     * Constructs a ToolLock handler.
     *
     * @param system The system to process.
     * @param server The deployment server performing the processing of the system.
     * @param msRuid    The unique id of the server this lock is being
     *                  obtained for.
     * @param overrideLock When true the lock is treated as obtained even if
     *                     it is owned by another server.
     */
    public ToolLock(SystemEnvironment system, LoggingService loggingService, DeployServer server,
            String msRuid, boolean overrideLock ) {

        super(131072L, 2L, "Update agent installed packages",
            "Update agent installed packages", system, server, loggingService);
        setBundleName("com.hp.sanmgr.cs.deploy.common.warning.resources.Locking");

        serverRuid = msRuid;
        lockOverride = overrideLock;
        lock = true;

    }

    /**
     * Constructs a ToolLock handler for the purpose of unlocking.
     *
     * @param system The system to process.
     * @param server The deployment server performing the processing of the system.
     */
    public ToolLock(SystemEnvironment system, LoggingService loggingService, DeployServer server ) {
        // Unlike the lock constructor, this one does not call setBundleName.
        super(131072L, 2L, "Update agent installed packages",
            "Update agent installed packages", system, server, loggingService);
        serverRuid = "";
        lock = false;
    }

    /**
     * Initiates the main body of the system processing.
     *
     *
     * @see com.hp.sanmgr.cs.harvester.handlers.Handler#begin
     */
    public void begin() throws AbortedException {

        // The stage advances before any tool work, whereas ToolConfig advances it after.
        advanceStage();
        logMessage( 5, 0,
            "BEGIN", "Tool based locking for system '" +
            getSystem().getId() + "' has begun." );

        boolean success = false;
        String operation = null;

        ToolBundle toolBundle = null;

        if (lock) {
            operation = "lock";
            toolBundle = new LockTool();
        } else {
            operation = "unlock";
            toolBundle = new UnlockTool();
        }
        
        success = toolBundle.executeTool();
        
        if (!success) {
            // A critical error has occurred. Fail the system.
            logMessage( 1, 2,
                "FAIL",
                new Object[]{ getSystem().getId(), operation },
                "A critical failure has occurred. Failed to " +
                operation + " system '" + getSystem().getId() + "'." );
            fail();
            // Thrown on every failure with no abort setting to consult, so a failed lock or unlock
            // always stops processing of this system.
            throw new AbortedException("Failed to " + operation + " system");
        } else {
            logMessage( 5, 0,
                "SUCCESS",
                new Object[]{ getSystem().getId(), operation },
                "System '" + getSystem().getId() + "' successfully " +
                operation + "ed." );
        }

        logMessage( 5, 0,
            "END",
            "Tool based locking for system '" + getSystem().getId() +
            "' has completed." );
    }

    /**
     * @see DeployContentHandler#createSequence
     */
    public Sequence createSequence() {
        return new LockSequence();
    }

    private class LockTool extends ToolBundle {

        public LockTool() {

            super( "PackageInstallation", 
                "TOOL_LOCK_FAIL_NO_TOOLS",
                "TOOL_LOCK_FAIL_INVALID_AUTHEN",
                "TOOL_LOCK_FAIL_INVALID_TOOL",
                "TOOL_LOCK_FAIL_SERVICE_FAILURE",
                "TOOL_LOCK_FAIL_SERVICE_UNAVAILABLE",
                "TOOL_LOCK_FAIL_TIME_OUT_EXPIRED",
                "TOOL_LOCK_FAIL",
                "TOOL_FAIL_ILLEGAL_ARG",
                "TOOL_FAIL_INVALID_AUTHEN",
                "TOOL_FAIL_SERVICE_FAILURE",
                "TOOL_FAIL_SERVICE_UNAVAILABLE",
                "TOOL_FAIL_TIME_OUT_EXPIRED",
                "TOOL_SUCEESS" );

        }

        protected boolean toolPackageInstall( PackageInstallation tool ) throws AbortedException,
                         IllegalArgumentException,
                         InvalidAuthenticationException,
                         ServiceFailureException,
                         ServiceNotAvailableException,
                         TimeOutExpiredException {

            boolean success = false;

            // A false return from lock is only logged. The outcome is decided below from the lock
            // owner, so a lock already held by this server still succeeds.
            if(!tool.lock(getSystem(), serverRuid)){
                logMessage( 3, 1,
                    "LOCK_FAIL", "Failed to obtain install lock for system '" +
                        getSystem().getId() + "'.");
            }

            String lockId = tool.lockId(getSystem());

            logMessage( 5, 0,
                 "TOOL_LOCK_ID", new Object[]{        
                 getSystem().getId(), lockId, serverRuid},
                 "Retrieved lock id of '" + lockId + "' for system '" +
                 getSystem().getId() + "'. Server " +
                 "id is '" + serverRuid + "'." );

            // Check if it was not our lock
            if ((lockId == null || !lockId.equals(serverRuid)) &&
                 !lockOverride ) {
                 // Fails when the owner is null or differs from serverRuid and override is off.
                 // For example, owner "B" with serverRuid "A" fails, while any owner, even null,
                 // passes when lockOverride is true.
                 success = false;
             } else {
                 success = true;
             }

            return success;
        }
    }

    private class UnlockTool extends ToolBundle {
        public UnlockTool() {
            super( "PackageInstallation", 
                "TOOL_LOCK_FAIL_NO_TOOLS",
                "TOOL_LOCK_FAIL_INVALID_AUTHEN",
                "TOOL_LOCK_FAIL_INVALID_TOOL",
                "TOOL_LOCK_FAIL_SERVICE_FAILURE",
                "TOOL_LOCK_FAIL_SERVICE_UNAVAILABLE",
                "TOOL_LOCK_FAIL_TIME_OUT_EXPIRED",
                "TOOL_LOCK_FAIL",
                "TOOL_FAIL_ILLEGAL_ARG",
                "TOOL_FAIL_INVALID_AUTHEN",
                "TOOL_FAIL_SERVICE_FAILURE",
                "TOOL_FAIL_SERVICE_UNAVAILABLE",
                "TOOL_FAIL_TIME_OUT_EXPIRED",
                "TOOL_SUCEESS" );

        }

        protected boolean toolPackageInstall( PackageInstallation tool ) throws AbortedException,
                         IllegalArgumentException,
                         InvalidAuthenticationException,
                         ServiceFailureException,
                         ServiceNotAvailableException,
                         TimeOutExpiredException {

            boolean success = false;

            // A failed unLock is logged, but success is still set true below, so begin neither
            // fails nor aborts because of it.
            if(!tool.unLock(getSystem())){
               logMessage( 3, 1,
                  "TOOL_UNLOCK_FAIL", "Failed to remove lock for system '" +
                      getSystem().getId() + "'.");
            }
            
            success = true;

            return success;
        }
    }

}
