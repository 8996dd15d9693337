/*
 * Package installation that keeps the RemoteExec and RemoteCopy transport of
 * ServicePackageInstallation but replaces legacy-agent migration with a fixed result that needs no
 * connection to the system.
 */
package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.toolkit.ToolDescription;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.util.ArrayList;
import java.util.Date;

public class OVMSPackageInstallation extends ServicePackageInstallation {
  public OVMSPackageInstallation(
    ToolDescription description,
    int priority,
    long timeout,
    ConnectionService connectionService,
    EventService eventService,
    LoggingService loggingService,
    PropertyDB config)
  {
    super(description, priority, timeout, connectionService, eventService, loggingService, config);
  } 
  
  /**
   * Returns at once with an ActionResult for the system id with the label MIGRATION, the flags
   * true and false, an empty list and two Date values created during this call. Nothing is
   * executed or transferred.
   */
  public ActionResult migrateLegacyAgent(SystemEnvironment system) throws IllegalArgumentException, InvalidAuthenticationException, ServiceFailureException, ServiceNotAvailableException, TimeOutExpiredException {
    return new ActionResult(system.getId(), "MIGRATION", true, false, new ArrayList(), new Date(), new Date());
  }
}
