package com.hp.sanmgr.cs.deploy.agent;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.DBParseException;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.util.SimpleFileFilter;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Drives agent restart, reboot, shutdown and framework mode by running the per-operating-system
 * commands it was built with. It also flips the load state of the JCore component files so that
 * only framework components load while in framework mode.
 */
public class AgentServiceControl
   extends AgentModule
{
   /*
     CONSTANTS
    */
   public static final String
      RESTART = "RESTART";
   public static final String
      REBOOT = "REBOOT";
   public static final String
      FRAMEWORK_MODE = "FRAMEWORK_MODE";
   public static final String
      LOAD_STATE = "STATIC_LOAD";
   public static final String
      PRIOR_LOAD_STATE = "DEPLOY_PRIOR_STATIC_LOAD";
   public static final String
      FRAMEWORK_ID = "AGENT_FRAMEWORK";
   public static final String
      AGENT_ONLY_COMMAND = "agentOnlyCommand";
   public static final String
      REBOOT_COMMAND = "rebootCommand";
   public static final String
      RESTART_COMMAND = "restartCommand";
   public static final String
      SHUTDOWN_COMMAND = "shutdownCommand";
   /**
    * Relative to the process working directory, as is the flag file below.
    */
   private static final File
      JCORE_COMPONENT_DIR_DEFAULT = new File("./config");
   private static final String
      JCORE_COMPONENT_EXT_DEFAULT = ".scp";
   /**
    * Flag file marking that the agent is running in framework mode.
    */
   private static final String
      FRAMEWORK_MODE_FLAG =
         ".".concat(File.separator).concat("data").concat(File.separator).
         concat("frameworkmode");

   /*
     INSTANCE VARIABLES
    */
   private String[] rebootCommand;
   private String[] restartCommand;
   private String[] shutdownCommand;
   private String[] agentOnlyCommand;
   private File jcoreComponentDir = JCORE_COMPONENT_DIR_DEFAULT;
   private String jcoreComponentExt = JCORE_COMPONENT_EXT_DEFAULT;

   /*
     CONSTRUCTORS
    */
   /**
    * Creates a non-operational instance, used when the configuration could
    * not be loaded.
    */
   protected AgentServiceControl(SystemId aSystem,
      ConnectionService aConnectionService, LoggingService aLoggingService)
   {
      // Leaves all commands unset; the component settings keep their defaults. Public
      // operations begin with validState() so that an instance in this state is not used.
      super(aSystem, aConnectionService, aLoggingService);
   }


   /**
    * Creates and configures an instance of this class.
    */
   public AgentServiceControl(SystemId aSystem, String resultFilename,
      String descriptorFilename, long serverTimeout, String[] anAgentOnlyCommand,
      String[] aRebootCommand, String[] aRestartCommand,
      String[] aShutdownCommand, ConnectionService aConnectionService,
      LoggingService aLoggingService)
   {
      super(aSystem, resultFilename, descriptorFilename, serverTimeout,
         aConnectionService, aLoggingService);

      this.agentOnlyCommand = anAgentOnlyCommand;
      this.rebootCommand = aRebootCommand;
      this.restartCommand = aRestartCommand;
      this.shutdownCommand = aShutdownCommand;

      this.jcoreComponentDir = JCORE_COMPONENT_DIR_DEFAULT;
      this.jcoreComponentExt = JCORE_COMPONENT_EXT_DEFAULT;
   }

   /*
     PUBLIC
    */
   /**
    * Detects framework mode and creates the framework flag file if so.
    *
    * @return True if framework mode was detected and false otherwise.
    */
   public boolean detectFrameworkMode()
   {
      this.validState();

      boolean frameworkMode = false;

      try {
         ServiceDescriptor descriptor =
            new ServiceDescriptor(this.getDescriptorFilename());

         // Value written as the agent status. frameworkMode() passes FRAMEWORK_MODE to setStatus
         // before restarting, and this check picks it up on the next start.
         String type = descriptor.getStringValue("AGENT_STATUS_TYPE");

         if (type.equals(FRAMEWORK_MODE)) {
            frameworkMode = true;

            loggingService.log(4,
               "Agent starting in framework mode.");

            // Create the flag file for the session.
            File frameworkFlagFile = new File(FRAMEWORK_MODE_FLAG);

            // Returns false when the flag file already exists, for example when it was left from
            // an earlier session. That case is only logged and framework mode is still reported.
            if (frameworkFlagFile.createNewFile()) {
               loggingService.log(4,
                  "Agent framework flag file '".concat(String.valueOf(
                  frameworkFlagFile)).concat("' ").concat("created."));
            }
            else {
               loggingService.log(3,
                  "Agent framework flag file '".concat(String.valueOf(
                  frameworkFlagFile)).concat("' ").concat("not created."));
            }
         }
      }
      catch (FileNotFoundException exception) {
         // Caught before IOException because it is a subclass of it. A missing descriptor is the
         // normal case and yields false.
         loggingService.log(5,
            "No descriptor present, agent not in framework mode.");

      }
      catch (IOException exception) {
         // Any other I/O error, including failure to create the flag file, is only logged. If it
         // happens after the type matched, the method still returns true.
         loggingService.log(1,
            "An I/O error occured during framework mode detection.");
         loggingService.log(3, "Related exception:",
            exception);
      }

      return (frameworkMode);
   }

   /**
    * Disables a component unless it belongs to the agent framework, keeping
    * its prior load state.
    *
    * @return True if the file was modified.
    */
   private boolean disableComponent(File configFile)
      throws DBParseException, IOException
   {
      boolean disableComponent = false;

      PropertyDB config = new PropertyDB(configFile);

      // Components flagged AGENT_FRAMEWORK stay loaded so the framework itself keeps running in
      // framework mode.
      if (!config.getBoolean(null, AgentServiceControl.FRAMEWORK_ID, false)) {
         boolean wasLoaded = config.getBoolean(null, LOAD_STATE, false);

         // The old STATIC_LOAD value is saved before it is forced to false so that enableComponent
         // can restore it. Running this twice before a restore overwrites the saved value with
         // false.
         config.setBoolean(null, PRIOR_LOAD_STATE, wasLoaded);
         config.setBoolean(null, LOAD_STATE, false);

         config.store(true);

         disableComponent = true;
      }

      return (disableComponent);
   }

   /**
    * Restores the load state a component had before it was disabled.
    *
    * @return True if the file was modified.
    */
   private boolean enableComponent(File configFile)
      throws DBParseException, IOException
   {
      boolean enableComponent = false;

      PropertyDB config = new PropertyDB(configFile);

      // Only files carrying the saved prior state are touched. Files this class never disabled, or
      // has already restored, are left alone, so repeated restores make no change.
      if (config.getString(null, PRIOR_LOAD_STATE) != null) {
         boolean wasLoaded = config.getBoolean(null, PRIOR_LOAD_STATE, false);

         config.setBoolean(null, LOAD_STATE, wasLoaded);
         // Removing the marker means a later scan treats the file as never disabled.
         config.removeName(PRIOR_LOAD_STATE);

         config.store(true);

         enableComponent = true;
      }

      return (enableComponent);
   }

   /**
    * Disables the JCore components and restarts the agent in framework mode.
    */
   public boolean frameworkMode(ServiceDescriptor deployServer)
      throws UnsupportedOperationException
   {
      this.validState();

      loggingService.log(4,
         "Deploy agent disabling components.");

      // Components are disabled before the restart so that the restarted agent loads only
      // framework components.
      this.updateComponents(this.jcoreComponentDir, this.jcoreComponentExt,
         false);

      // Status is recorded before the restart command runs, so detectFrameworkMode finds it once
      // the agent comes back.
      this.setStatus(FRAMEWORK_MODE, deployServer);

      loggingService.log(4,
         "Deploy agent restarting agent in update mode.");

      this.executeCommand(this.agentOnlyCommand, false);

      return (true);
   }

   /**
    * Creates an instance configured for the given operating system, or a
    * non-operational one if the configuration is invalid.
    */
   public static AgentServiceControl getInstance(SystemId aSystem,
      OperatingSystem os, ConnectionService aConnectionService,
      LoggingService aLoggingService, PropertyDB config)
   {
      // Commands are read under the operating system id, while the descriptor and result file
      // names and the time-out are shared keys. The time-out defaults to 60000 ms (60 s).
      AgentServiceControl module = null;

      try {
         String[] anAgentOnlyCommand =
            parseCommand(loadConfig(config, os.getId(), AGENT_ONLY_COMMAND,
                  aLoggingService));
         String[] aRebootCommand =
            parseCommand(loadConfig(config, os.getId(), REBOOT_COMMAND,
                  aLoggingService));
         String[] aRestartCommand =
            parseCommand(loadConfig(config, os.getId(), RESTART_COMMAND,
                  aLoggingService));
         String[] aShutdownCommand =
            parseCommand(loadConfig(config, os.getId(), SHUTDOWN_COMMAND,
                  aLoggingService));
         String descriptorFile =
            loadConfig(config, null, "descriptorFile", aLoggingService);
         String resultFile = loadConfig(config, null, "resultFile",
               aLoggingService);
         long timeOut =
            config.getLong(null, "timeOut", 60000L);

         module =
            new AgentServiceControl(aSystem, resultFile, descriptorFile,
               timeOut, anAgentOnlyCommand, aRebootCommand, aRestartCommand,
               aShutdownCommand, aConnectionService, aLoggingService);
      }
      catch (IllegalStateException exception) {
         // An IllegalStateException raised while reading configuration gives a non-operational
         // instance rather than null. Other exceptions propagate to the caller.
         aLoggingService.log(3,
            "Failed to create operational agent service control utility.");
         module =
            new AgentServiceControl(aSystem, aConnectionService,
               aLoggingService);
      }

      return (module);
   }

   /**
    * Restarts the operating system.
    */
   public void reboot(ServiceDescriptor deployServer)
      throws UnsupportedOperationException
   {
      this.validState();

      loggingService.log(3,
         "Deploy agent restarting operating system.");

      // Status is set before the command for the same reason as in frameworkMode().
      this.setStatus(REBOOT, deployServer);

      this.executeCommand(this.rebootCommand, false);
   }

   /**
    * This method is used to restart the agent service.
    */
   public boolean restart(ServiceDescriptor deployServer)
      throws UnsupportedOperationException
   {
      this.validState();

      loggingService.log(4,
         "Deploy agent restarting agent.");

      this.setStatus(RESTART, deployServer);

      this.executeCommand(this.restartCommand, false);

      return (true);
   }

   /**
    * Re-enables any previously disabled JCore components so that the agent can
    * return to normal operation.
    */
   public void restoreFromFrameworkMode()
   {
      // No validState() call here, because this runs on every agent start, even with invalid
      // configuration. It is harmless when framework mode was never entered, since only marked
      // files are changed.
      loggingService
         .log(4,
         "Scanning JCore component configuration"
         + "files for any files previously disabled during deploy agent framework mode.");

      // The flag is removed before components are re-enabled. detectFrameworkMode() recreates it
      // if the agent is again starting in framework mode.
      this.deleteFile(FRAMEWORK_MODE_FLAG);

      this.updateComponents(this.jcoreComponentDir, this.jcoreComponentExt,
         true);
   }

   /**
    * This method is used to shut down the agent.
    */
   public boolean shutdown()
      throws UnsupportedOperationException
   {
      loggingService.log(4,
         "Deploy agent shutting down agent.");

      this.validState();

      this.executeCommand(this.shutdownCommand, false);

      return (true);
   }

   /**
    * Updates JCore component configuration files, disabling the components
    * or restoring the load state they had before being disabled.
    *
    * @param directory The directory containing the JCore component files.
    * @param extension The extension used by the component files. This is used
    *                  to filter the files contained in the directory using
    *                  the ending of the file. Everything else is ignored.
    * @param enable If true the specified JCore components are enabled, where as
    *               false means they should be disabled.
    */
   private void updateComponents(File directory, String extension,
      boolean enable)
   {
      SimpleFileFilter fileFilter = new SimpleFileFilter(extension);

      // listFiles returns null when the directory is missing, is not a directory, or cannot be
      // read. In that case nothing is scanned and nothing is logged.
      File[] files = directory.listFiles(fileFilter);

      if (files != null) {
         loggingService.log(5, "Scanning ".concat(String.
               valueOf(files.length)).concat(" JCore component files."));

         // Each file is handled on its own. A parse or I/O error on one file is logged and the
         // scan continues with the next.
         for (int x = 0; x < files.length; x++) {
            try {

               boolean success = false;
               String state = null;

               if (enable) {
                  state = "enabled";
                  success = this.enableComponent(files[x]);
               }
               else {
                  state = "disabled";
                  success = this.disableComponent(files[x]);
               }

               if (success) {
                  loggingService.log(5,
                     "JCore component file '".concat(String.valueOf(files[x]))
                     .concat("' ").concat(state).concat("."));
               }
               else {
                  loggingService.log(5,
                     "JCore component file '".concat(String.valueOf(files[x]))
                     .concat("' not modified."));
               }
            }
            catch (DBParseException exception) {
               loggingService
                  .log(3,
                  "File '".concat(String.valueOf(files[x])).
                  concat("' not a valid JCore component file."));

               loggingService.log(5, "Related exception:",
                  exception);
            }
            catch (IOException exception) {
               loggingService.log(0,
                  "Failure updating file '".concat(String.valueOf(files[x]))
                  .concat("'. An I/O error has ").concat("occured."));
               loggingService.log(4, "Related exception:",
                  exception);
            }
         }
      }
   }
}
