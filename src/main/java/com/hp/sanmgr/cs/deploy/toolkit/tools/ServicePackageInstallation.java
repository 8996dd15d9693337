/*
 * Package installation tool that gives AbstractPackageInstallation RemoteExec as its command
 * channel and RemoteCopy as its file-transfer channel.
 */
package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.toolkit.ToolDescription;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteCommand;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteCopy;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteExec;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteFileTransfer;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

public class ServicePackageInstallation extends AbstractPackageInstallation {
    public ServicePackageInstallation(ToolDescription description, int priority, long timeout,
            ConnectionService aConnectionService, EventService eventService, LoggingService
            loggingService, PropertyDB config) {
        super(description, priority, timeout, aConnectionService, eventService, loggingService,
                config);
    }

    /**
     * Each call creates a new RemoteExec that shares this tool's logging service. The system and
     * login arguments play no part in the choice.
     */
    protected RemoteCommand getRemoteCommand(SystemId system, Login login) {
        return new RemoteExec(loggingService);
    }

    /**
     * Each call likewise creates a new RemoteCopy, whatever the target system or login.
     */
    protected RemoteFileTransfer getRemoteFileTransfer(SystemId system, Login login) {
        return new RemoteCopy(loggingService);
    }
}
