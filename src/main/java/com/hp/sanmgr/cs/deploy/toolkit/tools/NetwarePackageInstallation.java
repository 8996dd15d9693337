/*
 * Shell-based package installation whose legacy-agent migration sends nothing to the system and
 * returns a fixed result.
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

public class NetwarePackageInstallation extends ShellPackageInstallation {
  public static final String EXEC = "EXEC_SHELL";
  public static final String TRANSFER = "TRANSFER_SHELL";
  /**
   * These fields hide the superclass fields of the same name and are set by field initializers,
   * which run after the superclass constructor. The inherited getRemoteCommand and
   * getRemoteFileTransfer read the superclass copies, which its constructor loads from the same
   * keys.
   */
  protected String execShell = getConfig(EXEC);
  protected String transferShell = getConfig(TRANSFER);

  public NetwarePackageInstallation(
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
   * Builds an ActionResult for the system id with the label MIGRATION, the flags true and false,
   * an empty list and two Date values created at call time. No remote command runs.
   */
  public ActionResult migrateLegacyAgent(SystemEnvironment system) throws IllegalArgumentException, InvalidAuthenticationException, ServiceFailureException, ServiceNotAvailableException, TimeOutExpiredException {
    return new ActionResult(system.getId(), "MIGRATION", true, false, new ArrayList(), new Date(), new Date());
  }
}
