/*
 * Exposes the deploy agent as a remote object that hands install, lock and service-control calls
 * to an AgentInstallation and an AgentServiceControl, and serves configuration reads and writes.
 * The constructor stores the modules, re-enables components left disabled by an earlier framework
 * mode, and only then runs the startup operations. Configuration is routed by descriptor id:
 * discovery-module .dmc files under ./config, host agent config values, server properties read
 * through the component manager, or a configurable registered for that id. The configurable map
 * and the host agent config accesses are guarded by synchronized(this), a lock shared with lockId
 * and lockSystem.
 */
package com.hp.sanmgr.cs.deploy.agent;

import com.hp.jcore.framework.AdminIF;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ComponentStatusIF;
import com.hp.jcore.framework.JCoreUnicastRemoteObject;
import com.hp.jcore.framework.ServerFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.ServiceManager;
import com.hp.jcore.framework.StatusContainer;
import com.hp.jcore.util.PropertyDB;
import com.hp.jcore.util.RemoteInputStreamIF;
import com.hp.sanmgr.cs.cfg.framework.Configurable;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.DefaultConfiguration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.Name;
import com.hp.sanmgr.cs.cfg.framework.NumberProperty;
import com.hp.sanmgr.cs.cfg.framework.StringProperty;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.config.Agent;
import com.hp.sanmgr.cs.deploy.common.config.SerializableObjectProperty;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.deploy.manifest.PackageManifest;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.hostagent.hostserver.HostAgentConfig;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 *  Remote interface to the Deploy agent.
 */
public class DeployAgent
   extends JCoreUnicastRemoteObject
   implements ComponentStatusIF, InstallationIF, ServiceControlIF, Configurable
{
   /**
    * Stored as a framework property name whose value is the management server uid; DOMAIN_KEY is
    * used the other way round, as the value stored under each domain name.
    */
   private static final String MSUID_KEY = "MANAGEMENT_SERVER_UID";
   private static final String DOMAIN_KEY = "DOMAIN";
   /**
    * The protected constructor leaves this null; the ServiceDescriptor branch of getConfiguration
    * checks for that and returns null.
    */
   private ComponentMgr componentMgr;

   /*
     INSTANCE VARIABLES
    */
   private ConnectionService connectionService;
   private LoggingService loggingService;
   private SystemId systemId;
   private OperatingSystem os;
   /**
    *  Registered configurables, keyed by descriptor id.
    */
   private Map configurableMap;
   private PackageManifest packageManifest;
   private StatusContainer status;
   private AgentServiceControl serviceControl;
   private AgentInstallation agentInstallation;
   private ServerNotice serverNotice;

   /*
     CONSTRUCTORS
    */
   /**
    *  Creates the remote object without agent modules.
    *
    *@exception  RemoteException  Thrown if an exception is detected with RMI.
    */
   protected DeployAgent()
      throws RemoteException
   {
      // Only the map is created; the modules and logging service stay null, and setLoggingService
      // is the shown way to supply a logger.
      this.configurableMap = new HashMap();
   }

   /**
    *  Creates the agent and runs its initialization operations.
    */
   public DeployAgent(SystemId aSystemId, OperatingSystem anOs,
      StatusContainer aStatusContainer,
      AgentServiceControl aServiceController,
      AgentInstallation anAgentInstaller, ServerNotice aServerNotice,
      PackageManifest aPackageManifest,
      ConnectionService aConnectionService, LoggingService aLoggingService, ComponentMgr aComponentMgr)
      throws RemoteException
   {
      // Exports this object on the port suggested by the service manager so remote callers can
      // reach it.
      super(ServiceManager.getSuggestedRemotePort());

      this.status = aStatusContainer;
      this.systemId = aSystemId;
      this.os = anOs;
      this.serviceControl = aServiceController;
      this.agentInstallation = anAgentInstaller;
      this.serverNotice = aServerNotice;
      this.packageManifest = aPackageManifest;
      this.connectionService = aConnectionService;
      this.loggingService = aLoggingService;
      this.componentMgr = aComponentMgr;
      this.configurableMap = new HashMap();

      // Restore the agent in case a framework mode was underway prior to
      // an agent restart.
      this.serviceControl.restoreFromFrameworkMode();

      // Do the following within the try block since they run operations on
      // the agent.
      try {
         // An IllegalStateException from any of these three calls skips the remaining ones but
         // does not fail construction, so the remote object still exists with its other operations
         // available.
         this.agentInstallation.removeDepotFiles();
         this.serviceControl.detectFrameworkMode();
         this.serverNotice.sendNotificationIfRequired();
      }
      catch (IllegalStateException exception) {
         this.loggingService.log(3,
            "Failed initialization operations due to agent configuration being invalid.");
         // The exception itself goes out at a different log level from the summary line above.
         this.loggingService.log(7,
            "Related exception:", exception);
      }
   }

   /**
    * Delegates to the service control module.
    */
   public boolean frameworkMode(ServiceDescriptor deployServer)
   {
      return (this.serviceControl.frameworkMode(deployServer));
   }

   /**
    *  Returns the agent status container.
    *
    *@param  probe  <i>ignore</i>.
    */
   public StatusContainer getComponentStatus(boolean probe)
   {
      return (this.status);
   }

   /**
    *  Returns 60 seconds, or 1 minute as the required service call timeout
    *  period.
    */
   public long getSuggestedTimeout()
   {
      // 60000 milliseconds, matching the javadoc's one minute.
      return (60000);
   }

   /**
    * See {@link Configurable#getConfiguration(Descriptor)}.
    */
   public Configuration getConfiguration(Descriptor descriptor)
      throws RemoteException
   {
      String descriptorId = descriptor.getId();

      // Scans ./config for .dmc files into one PropertyDB, then maps each subkey to its own
      // sub-database before building the discovery module configuration from that map.
      if (descriptorId.equals(Agent.DISCOVERY_MODULE_DESCRIPTOR.getId())) {
         PropertyDB dmcFiles = new PropertyDB("DMC_FILES");

         dmcFiles.scanFilespec("./config", ".dmc");

         Map discoveryModules = new HashMap();
         Iterator iteration = dmcFiles.getSubkeys(null).iterator();

         while (iteration.hasNext()) {
            String key = (String)iteration.next();
            PropertyDB dmcFile = dmcFiles.getSubkeyDB(key);

            discoveryModules.put(key, dmcFile);
         }

         return (Agent.getDiscoveryModuleConfig(discoveryModules));
      }
      else if (descriptorId.equals("domainNames") ||
               descriptorId.equals("discoveryPeriod") ||
               descriptorId.equals("authorizedClients") ||
               descriptorId.equals("msuid")) {

         // These values are read from the host agent configuration.
         Object obj = null;
         // Reads from the host agent config under the same lock that setConfiguration uses when
         // writing it; any failure is logged and the caller receives null instead of an exception.
         synchronized(this) {
            try {
               obj = HostAgentConfig.getInstance().get(descriptorId);
            } catch (Exception ex) {
               this.loggingService.log(6,
                                       "Unable to retrieve configuration record",
                                       ex);
               return null;
            }
        }
        Configuration config = new DefaultConfiguration(descriptor);

        if(descriptorId.equals("domainNames") ||
                    descriptorId.equals("authorizedClients"))
        {
            // The value for these ids is cast to a Vector of strings, and each element becomes a
            // property named by its index, so two entries yield properties "domain0" and "domain1"
            // in vector order.
            Vector domains = (Vector)obj;
            for(int i=0; i < domains.size(); i++)
            {
                StringProperty sp = new StringProperty(new Name("domain"+i), (String)domains.elementAt(i));
                config.put(sp);
            }
        }
        else if (descriptorId.equals("discoveryPeriod"))
        {
           // The discovery period is expected as a Long and is stored as one number property named
           // by the descriptor itself.
           Long number = (Long)obj;
           config.put(new NumberProperty(descriptor, number));
        }
        else if(descriptorId.equals("msuid"))
        {
            config.put(new StringProperty(descriptor, (String)obj));
        }

         return (config);
      }
      else if (descriptorId.equals("ServiceDescriptor")) {
         Object obj = null;
         synchronized(this) {
            try {
               // A missing component manager is turned into an exception so that the catch below
               // logs it and returns null, like any other retrieval failure.
               if (this.componentMgr == null) {
                  throw new IllegalStateException("ComponentMgr not set and is required to get: "+descriptorId);
               }
               ServerFramework framework = (ServerFramework)this.componentMgr.getFramework();
               AdminIF admin = framework.getAdminInterface();
               obj = admin.getServerProperties();
            } catch (Exception ex) {
               this.loggingService.log(6,
                                       "Unable to retrieve configuration record",
                                       ex);
               return null;
            }
        }

        Configuration config = new DefaultConfiguration(descriptor);
        // The server properties object is wrapped whole as one serializable property.
        config.put(new SerializableObjectProperty(descriptor, obj));

        return(config);


      }
      else {
         // Descriptor ids not handled above yield no configuration.
         return (null);
      }
   }

   /**
    * See {@link InstallationIF#environmentCheck(InstallPackage)}.
    */
   public ActionResult environmentCheck(InstallPackage iPackage)
   {
      return (this.agentInstallation.environmentCheck(iPackage));
   }

   /**
    * See {@link InstallationIF#getEnvironment()}. This method depends on the
    * package manifest subsystem to actually ascertain more about the
    * environment.
    */
   public SystemEnvironment getEnvironment()
   {
      // Rescans first so the returned package list reflects the current state rather than an
      // earlier scan.
      this.packageManifest.scan();

      // The environment carries Login.INVALID_LOGIN rather than real credentials.
      SystemEnvironment system = new SystemEnvironment(this.systemId,
            Login.INVALID_LOGIN, this.os, this.packageManifest.getPackages());

      this.loggingService.log(5,
         "Request for system environment returning '".concat(String.
         valueOf(system)).concat("'."));

      return (system);
   }

   /**
    *  Delegates to the agent installation module.
    */
   public synchronized String lockId()
      throws RemoteException
   {
      // Synchronized on this, so lock queries and attempts also wait for the configuration
      // sections that hold the same lock.
      return (this.agentInstallation.lockId());
   }

   /**
    *  Delegates to the agent installation module.
    */
   public synchronized boolean lockSystem(String serverId)
      throws RemoteException
   {
      return (this.agentInstallation.lockSystem(serverId));
   }

   /**
    *  Delegates to the service control module.
    */
   public void reboot(ServiceDescriptor deployServer)
      throws RemoteException, UnsupportedOperationException
   {
      this.serviceControl.reboot(deployServer);
   }

   /**
    * Registers a configurable to receive configurations for the descriptor.
    *
    * @return True if registered, false if an argument was missing.
    */
   public boolean registerForConfig(Descriptor descriptor, Configurable config)
   {
      // A null descriptor, configurable or descriptor id is rejected; registering again for an id
      // already in the map replaces the earlier configurable.
      if (descriptor != null && config != null && descriptor.getId() != null) {
         synchronized (this) {
            this.configurableMap.put(descriptor.getId(), config);
         }

         this.loggingService.log(5,
            "Registerig configurable '".concat(String.valueOf(config)).
            concat("' for descriptor '").concat(String.valueOf(descriptor)).
            concat("'."));

         return (true);
      }
      else {
         this.loggingService.log(3,
            "Unable to register configurable '".concat(String.valueOf(config))
            .concat("' for descriptor '").concat(String.valueOf(descriptor)).
            concat("'."));
      }

      return (false);
   }

   /**
    *  Delegates to the service control module.
    */
   public void restart(ServiceDescriptor deployServer)
      throws RemoteException, UnsupportedOperationException
   {
      this.serviceControl.restart(deployServer);
   }

   /*
     HELPERS
    */
   private static boolean isInsideDirectory(File directory, File file)
      throws IOException
   {
      // Canonical paths resolve ".." and symbolic links before comparing; for example
      // ./config/../x.dmc resolves outside the config directory and fails the test.
      String base = directory.getCanonicalPath();
      String path = file.getCanonicalPath();

      // The trailing separator keeps a sibling such as "config2" from matching the prefix
      // "config", and makes the directory path itself fail the test.
      if (!base.endsWith(File.separator)) {
         base = base.concat(File.separator);
      }

      return (path.startsWith(base));
   }

   private void setProperty(String name, String value)
   {
      try {
         // Failures are logged and not propagated, so callers such as setConfiguration continue
         // with their remaining steps.
         ServerFramework framework = (ServerFramework)componentMgr.getFramework();

         framework.addPersistentPublicProperty(name, value);
      }
      catch (RemoteException exception) {
         this.loggingService.log(1,
            "Failed to update framework properties for name '".concat(String.
            valueOf(name)).concat("' and value '").concat(String.valueOf(value)).
            concat("'."));
         this.loggingService.log(5, "Related exception: ",
            exception);
      }
   }

   /**
    * See {@link Configurable#setConfiguration(Configuration)}.
    */
   public boolean setConfiguration(Configuration config)
      throws RemoteException
   {
      this.loggingService.log(5,
         "Received configuration '".concat(String.valueOf(config)).
         concat("'."));

      boolean setConfig = false;
      Descriptor descriptor = config.getDescriptor();
      String descriptorId = descriptor.getId();

      // The configurable's setConfiguration runs while this lock is held, so other synchronized
      // calls on the agent wait until it returns.
      synchronized (this) {
         if (this.configurableMap.containsKey(descriptorId)) {
            Configurable configurable =
               (Configurable)this.configurableMap.get(descriptorId);

            this.loggingService.log(5,
               "Sending configuration '".concat(String.valueOf(config)).
               concat("' to registered configurable '").concat(String.valueOf(
               configurable)).concat("'."));

            configurable.setConfiguration(config);

            setConfig = true;
         }
      }

      // The discovery module case runs whether or not a configurable was registered for this id,
      // and it first sets the result to true.
      if (descriptorId.equals(Agent.DISCOVERY_MODULE_DESCRIPTOR.getId())) {
         this.loggingService.log(5,
            "Received discovery module updates. Reconfiguring agent with new modules.");

         setConfig = true;

         Map dmcFiles = Agent.getDiscoveryModules(config);
         Iterator iteration = dmcFiles.keySet().iterator();

         while (iteration.hasNext()) {
            String filename = (String)iteration.next();
            PropertyDB dmcProperyDb = (PropertyDB)dmcFiles.get(filename);

            try {
               File file = new File(filename);

               // A file outside ./config is skipped and marks the whole call as failed, but the
               // loop goes on writing the remaining files; with three files of which one lies
               // outside, two are written and false is returned.
               if (!isInsideDirectory(new File("./config"), file)) {
                  this.loggingService.log(3,
                     "Discovery module configuration file '"
                     .concat(String.valueOf(filename))
                     .concat("' is outside the configuration directory and was not written."));

                  setConfig = false;
                  continue;
               }

               dmcProperyDb.store(file, true);
            }
            catch (IOException exception) {
               // An I/O failure on one file likewise clears the result without stopping the loop.
               this.loggingService.log(3,
                  "Failed to write discovery module configuration file '"
                  .concat(String.valueOf(filename)).concat("' due to an I/O error."));
               this.loggingService.log(3,
                  "Related exception:", exception);

               setConfig = false;
            }
         }
      }

      // These four ids match those read from the host agent config in getConfiguration; the values
      // written here are what that method later returns.
      if (descriptorId.equals("domainNames") ||
          descriptorId.equals("discoveryPeriod") ||
          descriptorId.equals("authorizedClients") ||
          descriptorId.equals("msuid")) {
         this.loggingService.log(5,
            "Configuring agent properties.");

         Date d = new Date();

         Object obj = null;
         Enumeration enu = config.properties();
         // The enclosing test already matched these ids exactly, so startsWith here selects the
         // same two ids as an equality test would.
         if(descriptorId.startsWith("domainNames") ||
             descriptorId.startsWith("authorizedClients")) {
             Vector vector = new Vector();
             while (enu.hasMoreElements())
             {
                StringProperty property = (StringProperty)enu.nextElement();
                String domainName = property.stringValue();
                // Each received domain name is published as a framework property and collected in
                // the order the properties were enumerated.
                setProperty(domainName, DOMAIN_KEY);
                vector.addElement(domainName);

             }
             obj = vector;
          } else if (descriptorId.equals("discoveryPeriod")){
              // Only the first property is read for the discovery period and msuid; any further
              // properties are ignored.
              NumberProperty numberProperty = (NumberProperty)enu.nextElement();
              obj = numberProperty.numberValue();
          } else if(descriptorId.equals("msuid")) {
             StringProperty property = (StringProperty) enu.nextElement();
             String msuid = property.stringValue();
             // The msuid is also published as a framework property under MANAGEMENT_SERVER_UID
             // before being stored in the host agent config.
             setProperty(MSUID_KEY, msuid);
             obj = msuid;
          }

          // The result becomes true only if the host agent config update completes; on an
          // exception the trace is printed to standard error, not the logging service, and the
          // result keeps whatever earlier branches set.
          try {
            synchronized(this) {
                if(descriptorId.equals("msuid")) {
                  HostAgentConfig.getInstance().set(descriptorId, obj, true);
                } else {
                       HostAgentConfig.getInstance().set(descriptorId, obj);
                }
               setConfig = true;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      // The result reflects the last branch that changed it, so a registered configurable that
      // accepted the configuration still ends in failure if a discovery module file was rejected
      // afterwards.
      if (setConfig) {
         this.loggingService.log(5,
            "Successfully configured agent.");
      }
      else {
         this.loggingService.log(3,
            "Failed to configure agent for configuration '".concat(String.
            valueOf(config)).concat("'."));
      }

      return setConfig;
   }

   /**
    *  When used standalone this setter is needed to correctly initialize the
    *  logging service.
    *
    *@param  aLoggingService
    */
   protected void setLoggingService(LoggingService aLoggingService)
   {
      this.loggingService = aLoggingService;
   }


   /**
    *  Delegates to the service control module.
    */
   public void shutdown()
      throws RemoteException, UnsupportedOperationException
   {
      this.serviceControl.shutdown();
   }

   /**
    *  See {@link InstallationIF#transferPackage(DeployPackage,
    *  RemoteInputStreamIF)}. This method passes all functionality to
    *  AgentInstallation.
    */
   public ActionResult transferPackage(DeployPackage installPackage, RemoteInputStreamIF inputStream)
          throws IllegalArgumentException, IllegalStateException, RemoteException {
      return (
          this.agentInstallation.transferPackage(installPackage, inputStream));

   }

   /**
    *  See {@link
    *  InstallationIF#updateInstallation(com.hp.sanmgr.cs.deploy.common.Update)}.
    *  This method passes all the functionality to AgentInstallation.
    */
   public ActionResult updateInstallation(Update update)
          throws IllegalArgumentException, IllegalStateException, RemoteException {
      return (this.agentInstallation.updateInstallation(update));

   }

   /**
    *  See {@link InstallationIF#unlock()}.
    */
   public boolean unlock()
      throws RemoteException
   {
      return (this.agentInstallation.unlock());
   }

   /**
    * This overload takes the server's descriptor with an update message and returns a boolean,
    * unlike updateInstallation(Update), which returns an ActionResult.
    */
   public boolean updateInstallation(ServiceDescriptor deployServer,
                                     UpdateInstallation updateMessage)
           throws IllegalArgumentException, IllegalStateException,
           RemoteException {
      return this.agentInstallation.updateInstallation(deployServer,
              updateMessage);
   }
}
