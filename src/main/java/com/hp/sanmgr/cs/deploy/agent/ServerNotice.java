/*
 * Reports this agent's status to a deploy server, driven by a descriptor file left on disk.
 * getInstance builds the module from configuration. sendNotificationIfRequired checks for the
 * descriptor and, if it exists, starts a background thread that waits a minute and then calls
 * sendNotification. That method reads the server host, service name and status type from the
 * descriptor, builds an ActionResult and hands it to notifyServer, which contacts the server
 * through the connection service. The query and send methods call validState before touching
 * files.
 */
package com.hp.sanmgr.cs.deploy.agent;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.ServiceConnectionRefused;
import com.hp.sanmgr.cs.harvester.services.ServiceConnectionUnavailable;
import com.hp.sanmgr.cs.harvester.services.ServiceTimeoutException;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ServerNotice extends AgentModule {

  /** The result type for unknown results. */
  public static final String UKNOWN_RESULT_TYPE = "UNKNOWN";

  /**
   * Fallback constructor with no file names or timeout, used by getInstance when reading the
   * configuration fails.
   */
  protected ServerNotice(SystemId aSystem, ConnectionService aConnectionService,
      LoggingService aLoggingService) {
    super(aSystem, aConnectionService, aLoggingService);
  }

  public ServerNotice(SystemId aSystem, String resultFilename, String descriptorFilename,
      long serverTimeout, ConnectionService aConnectionService, LoggingService aLoggingService) {
    super(aSystem, resultFilename, descriptorFilename, serverTimeout, aConnectionService,
        aLoggingService);
  }

  /**
   * Never returns null: if reading the configuration throws IllegalStateException, the failure is
   * logged at level 3 and a module built with the three-argument constructor is returned instead.
   */
  public static ServerNotice getInstance(SystemId aSystem, OperatingSystem os,
      ConnectionService aConnectionService, LoggingService aLoggingService, PropertyDB config) {

    ServerNotice module = null;

    try {
      String descriptorFile = loadConfig(config, null, "descriptorFile", aLoggingService);
      String resultFile = loadConfig(config, null, "resultFile", aLoggingService);
      // 60000 is the default given to getLong for the server timeout.
      long timeOut = config.getLong(null, "timeOut", 60000L);

      module = new ServerNotice(aSystem, resultFile, descriptorFile, timeOut, aConnectionService,
          aLoggingService);

    } catch (IllegalStateException exception) {

      aLoggingService.log(3,
          "Failed to create operational service notification utility.");

      module = new ServerNotice(aSystem, aConnectionService, aLoggingService);
    }

    return module;
  }

  public boolean isNoticeAvailable() {

    validState();

    // True while a descriptor file exists, which is what makes sendNotificationIfRequired schedule
    // a send.
    return getDescriptorFile().exists();
  }

  public boolean isResultAvailable() {

    validState();

    return getResultFile().exists();
  }

  /**
   * Returns true only if the remote notify call returns true; each connection, lookup and I/O
   * failure is logged at level 3 with the exception at level 5 and yields false. Other runtime
   * exceptions are not caught here.
   */
  private boolean notifyServer(String server, String service, ActionResult result) {

    boolean success = false;

    ConnectionService serverConnect = null;

    try {

      serverConnect = connectionService.contact(server, service, getServerTimeout());

      // The remote object is looked up by the name "CSDeployServer" and must implement
      // DeploymentIF.
      DeploymentIF deployServer = (DeploymentIF) serverConnect.find("CSDeployServer");

      success = deployServer.notify(getSystemId(), result);

    } catch (ServiceConnectionRefused exception) {

      loggingService.log(3, "Failed to notify server '" + server
          + "' due the connection being refused.");
      loggingService.log(5, "Related exception:", exception);

    } catch (ServiceConnectionUnavailable exception) {

      loggingService.log(3, "Failed to notify server '" + server
          + "' due to the service not being " + "available.");
      loggingService.log(5, "Related exception:", exception);
    } catch (ServiceTimeoutException exception) {

      loggingService.log(3, "Failed to notify server '" + server
          + "' due to timing out while " + "connecting.");
      loggingService.log(5, "Related exception:", exception);
    } catch (IllegalArgumentException exception) {

      loggingService.log(3, "Failed to notify server '" + server
          + "' due the deploy server on the " + "server not being available.");
      loggingService.log(5, "Related exception:", exception);
    } catch (IOException exception) {

      loggingService.log(3, "Failed to notify server '" + server
          + "' due to I/O error.");
      loggingService.log(5, "Related exception:", exception);
    } finally {

      // The connection is closed only if contact succeeded; a failure to close is logged but does
      // not change the returned result.
      if (serverConnect != null) {

        try {

          serverConnect.close();

        } catch (IOException exception) {

          loggingService.log(3, "Failed to close connection to server '" + server
              + "'.");
          loggingService.log(5, "Related exception:", exception);
        }
      }
    }

    return success;
  }

  /**
   * Returns true only when the server accepted the notification; a missing descriptor is logged at
   * level 5 as the normal case, not as an error.
   */
  public boolean sendNotification() {

    validState();

    boolean success = false;

    try {

      ServiceDescriptor descriptor = new ServiceDescriptor(getDescriptorFilename());

      ActionResult result = null;

      String server = descriptor.getStringValue("SERVER_HOST");

      String service = descriptor.getStringValue("SERVICE_NAME");

      String type = descriptor.getStringValue("AGENT_STATUS_TYPE");

      // RESTART, REBOOT and FRAMEWORK_MODE each produce a fresh in-progress result named after the
      // type; any other type is read from the result file.
      if (type.equals("RESTART")) {

        result = new ActionResult(getSystemId(), type);

      } else if (type.equals("REBOOT")) {

        result = new ActionResult(getSystemId(), type);

      } else if (type.equals("FRAMEWORK_MODE")) {

        result = new ActionResult(getSystemId(), type);

      } else {

        /* Any other status type is described by the action result file. */

        result = readActionResultFile(UKNOWN_RESULT_TYPE);
      }

      if (notifyServer(server, service, result)) {

        loggingService.log(6, "Successfully sent notifiation '" + result
            + "' to server '" + server + "'.");

        success = true;

      } else {

        loggingService.log(3, "Sending notification to deploy server '" + server
            + "' failed.");
      }

    } catch (FileNotFoundException exception) {

      loggingService.log(5, "No descriptor present.");
      loggingService.log(5, "Related exception:", exception);

    } catch (IOException exception) {

      loggingService.log(3, "Failed to read service descriptor for file '"
          + getDescriptorFilename() + "'.");
      loggingService.log(5, "Related exception:", exception);

    } finally {

      // Runs on success and failure alike, so each descriptor leads to a single send attempt and
      // is not retried later.
      deleteFile(getDescriptorFilename());
    }

    return success;
  }

  /**
   * Returns at once; the actual send happens on a separate thread, so a failure is only logged and
   * never reported to the caller.
   */
  public void sendNotificationIfRequired() {

    /* The notification itself is sent later from a separate thread. */

    if (isNoticeAvailable()) {

      loggingService.log(5, "Server notification necessary.");

      NotifyServerCommand notify = new NotifyServerCommand(this);

      notify.start();

    } else {

      loggingService.log(5, "No server notification necessary.");
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // PRIVATE

  /** Thread to notify the server if necessary after system started. */
  private static final String NOTIFY_THREAD_NAME = "Deploy agent server notification thread";

  /** Sends the server notification after a delay. */
  private static class NotifyServerCommand extends Thread {

    /** The notice instance used to send the notification. */
    private final ServerNotice serverNotice;

    public NotifyServerCommand(ServerNotice serverNotice) {

      super(NOTIFY_THREAD_NAME);

      this.serverNotice = serverNotice;
    }

    public void run() {

      try {

        /* Wait before sending the notification. */

        Thread.currentThread();

        // Waits 60000 ms (one minute) before sending.
        Thread.sleep(60000L);

        if (!serverNotice.sendNotification()) {

          serverNotice.loggingService.log(3, "Server notification failed.");
        }

      } catch (InterruptedException exception) {

        // An interrupt during the wait skips sendNotification entirely, so the descriptor file is
        // left in place.
        serverNotice.loggingService.log(3, "Server notification interrupted.");
        serverNotice.loggingService.log(4, "Related exception:", exception);
      }
    }
  }
}
