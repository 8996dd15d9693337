package com.hp.sanmgr.cs.deploy.agent;

import com.hp.jcore.framework.Component;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.framework.StatusContainer;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.common.util.OperatingSystemUtils;
import com.hp.sanmgr.cs.deploy.manifest.PackageManifest;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.FileLoggingService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;
import java.util.StringTokenizer;

/**
 * The component of the host agent that creates the deploy agent of its system
 * and publishes it under the name the deployment server looks it up by.
 * <p>
 * Its component info names the agent configuration file (CONFIG_FILE). Besides
 * the keys the agent modules read, that file gives the installed-package
 * manifest (manifestDir, manifestExtension, xmlParser) and, optionally, a file
 * describing the operating system as "id platform version" (osFile); without
 * it the operating system of this machine is taken.
 */
public class DeployAgentComponent implements Component
{
   /** The component name the server finds the agent by. */
   public static final String NAME = "DeployAgentComponent";

   /** Status of a running agent. */
   private static final int STATUS_OK = 2;

   private DeployAgent agent;

   private LoggingService loggingService;

   /**
    *  Builds the system id, operating system, modules, installed-package manifest
    *  and the deploy agent, and publishes the agent.
    */
   public void start(ComponentMgr componentMgr, PropertyDB componentInfo) throws Exception
   {
      loggingService = new FileLoggingService(new File("logs", "deployagent.log"),
         Integer.getInteger("deploy.logLevel", 5).intValue());
      ConnectionService connectionService = componentMgr.getConnectionService();
      PropertyDB config = new PropertyDB(new File(componentInfo.getString(null, "CONFIG_FILE")));

      // The system is known to the server by the address its host agent serves on.
      SystemId systemId = new SystemId(CommonParser.parseIpAddress(ServerFramework.getHost()));
      OperatingSystem os = getOperatingSystem(config.getString(null, "osFile"));

      AgentServiceControl serviceControl = AgentServiceControl.getInstance(systemId, os,
         connectionService, loggingService, config);
      AgentInstallation installation = AgentInstallation.getInstance(systemId, os,
         connectionService, loggingService, config);
      ServerNotice serverNotice = ServerNotice.getInstance(systemId, os,
         connectionService, loggingService, config);
      PackageManifest manifest = new PackageManifest(loggingService,
         config.getString(null, "xmlParser"), InstallPackage.class,
         new File(config.getString(null, "manifestDir")), config.getString(null, "manifestExtension"));
      StatusContainer status = new StatusContainer(STATUS_OK, System.currentTimeMillis(),
         new String[] { "Deploy agent running for system " + systemId + "." });

      agent = new DeployAgent(systemId, os, status, serviceControl, installation,
         serverNotice, manifest, connectionService, loggingService, componentMgr);
      componentMgr.publish(NAME, agent);
      loggingService.log(4, "Deploy agent started for system '" + systemId + "' (" + os + ").");
   }

   /**
    *  The operating system described in the file, or this machine's.
    */
   private static OperatingSystem getOperatingSystem(String osFile) throws IOException
   {
      if (osFile == null) {
         return OperatingSystemUtils.getOperatingSystem();
      }
      BufferedReader reader = new BufferedReader(new FileReader(osFile));
      try {
         StringTokenizer tokens = new StringTokenizer(reader.readLine());
         return new OperatingSystem(tokens.nextToken(), tokens.nextToken(),
            CommonParser.parseVersion(tokens.nextToken()));
      }
      finally {
         reader.close();
      }
   }

   /**
    *  Takes the agent off the network.
    */
   public void shutdown()
   {
      try {
         if (agent != null) {
            UnicastRemoteObject.unexportObject(agent, true);
            loggingService.log(4, "Deploy agent stopped.");
         }
      }
      catch (IOException exception) {
         loggingService.log(5, "Deploy agent was not exported.", exception);
      }
   }
}
