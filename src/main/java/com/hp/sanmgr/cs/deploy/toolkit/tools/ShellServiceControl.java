/*
 * Service control tool that sends both remote commands and file transfers through a ShellService
 * built from two configured shell settings.
 */
package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.toolkit.ToolDescription;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteCommand;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteFileTransfer;
import com.hp.sanmgr.cs.deploy.toolkit.util.ShellService;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

public class ShellServiceControl extends AbstractServiceControl {
    /**
     * Configuration keys whose values become the exec and transfer shells given to every
     * ShellService this tool creates.
     */
    public static final String EXEC = "EXEC_SHELL";
    public static final String TRANSFER = "TRANSFER_SHELL";

    protected String execShell;
    protected String transferShell;

    public ShellServiceControl(ToolDescription description, int priority, long timeout,
            ConnectionService aConnectionService, EventService eventService, LoggingService
            loggingService, PropertyDB config) {
        super(description, priority, timeout, aConnectionService, eventService, loggingService,
                config);

        // Both values are read here, after the superclass constructor, and are then reused
        // unchanged by the factory methods.
        execShell = getConfig(EXEC);
        transferShell = getConfig(TRANSFER);
    }

    /**
     * Both factory methods return a new ShellService with the same two shells. The system and
     * login arguments are ignored.
     */
    protected RemoteCommand getRemoteCommand(SystemId system, Login login) {
        return new ShellService(execShell, transferShell, loggingService);
    }

    protected RemoteFileTransfer getRemoteFileTransfer(SystemId system, Login login) {
        return new ShellService(execShell, transferShell, loggingService);
    }
}
