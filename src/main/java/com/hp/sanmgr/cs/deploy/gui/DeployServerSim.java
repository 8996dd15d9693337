/*
 * Simulates a deployment server and host-agent proxy in memory, so a deploy UI can run against
 * fake hosts. handle sorts each SystemMessage by topic and starts addHost, install or uninstall on
 * its own thread. Each of those walks a Sim*Sequence stage by stage through simulateStep, which
 * sleeps, asks simStepFail whether the stage passes for the host's simulation-file line, and posts
 * an ActionResult event to every registered client. Package, environment and history queries read
 * the per-instance maps that setupSimData fills, while simHostInfo, the listener set and the built
 * configuration are shared by all instances.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ClientComponentMgr;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.StatusContainer;
import com.hp.sanmgr.cs.cfg.framework.BooleanProperty;
import com.hp.sanmgr.cs.cfg.framework.Configurable;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.DefaultConfiguration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.FailedPersistanceOperationException;
import com.hp.sanmgr.cs.cfg.framework.Name;
import com.hp.sanmgr.cs.cfg.framework.NumberProperty;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployAction;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.PackageDependency;
import com.hp.sanmgr.cs.deploy.common.PackageSet;
import com.hp.sanmgr.cs.deploy.common.Parameters;
import com.hp.sanmgr.cs.deploy.common.Record;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.Warning;
import com.hp.sanmgr.cs.deploy.common.config.Packages;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.messages.ActionResultMessage;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;
import com.hp.sanmgr.cs.deploy.common.messages.SystemMessage;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.deploy.common.sequence.InstallSequence;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF;
import com.hp.sanmgr.cs.deploy.ui.DeployClient;
import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.PkgTableModel;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;
import com.hp.sanmgr.cs.deploy.ui.Status;
import com.hp.sanmgr.cs.deploy.util.IPUtil;
import com.hp.sanmgr.cs.harvester.handlers.PendingSequence;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.util.logger.LoggerFactory;
import com.hp.sanmgr.cs.util.logger.LoggerIF;
import com.hp.sanmgr.cs.util.logger.Threshold;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Simulated deployment server. It serves a fixed package catalogue built in setupSimData, per-host
 * behaviour read from config/deploysim.cfg, and posts progress of add-host, install, uninstall,
 * update and access as SEvents to registered DeployClients. config, simHostInfo, eventListeners
 * and configuration are static and shared by every instance; the maps built in setupSimData are
 * per instance.
 */
public class DeployServerSim implements DeploymentIF, HostAgentProxyIF, Configurable {
  /**
   * Replaced by every constructor call. buildConfiguration reads its timeouts and switches, so it
   * must be set before getConfiguration first runs.
   */
  private static DeployServerConfig config = null;
  /**
   * Status history read by getHostStatus and updated in place by resetHostLastStatus and
   * removeHost.
   */
  private DeployHostStatusHistory hosts = null;
  /**
   * Maps the host name, as written in the first field of a simulation-file line, to that line's
   * SimHostInfo. It stays null until readSimulationFile accepts a header, and getSim and the
   * static getters treat null as no simulated hosts. Later reads add to it or overwrite entries
   * but never clear it.
   */
  public static HashMap simHostInfo = null;

  private static LoggerIF log = null;
  /**
   * Clients that receive posted events. Every access is guarded by the class lock. It stays null
   * until the first constructor runs.
   */
  private static HashSet eventListeners = null;
  /**
   * Shared by all instances; built lazily by getConfiguration or replaced by setConfiguration.
   */
  private static Configuration configuration = null;
  /**
   * Actions that are still running. Worker threads add and remove entries while cancelActions and
   * getActions run on callers' threads, which is why the set is synchronized.
   */
  private Set simActions = Collections.synchronizedSet(new HashSet());

  /**
   * Supplies the message prefixes that readSimulationFile's two catch blocks put around the file
   * name.
   */
  private static ResourceBundle res = ResourceBundle.
      getBundle("com.hp.sanmgr.cs.deploy.gui.resource.DeployServerSim");
  private static final String BASE_DIR = System.getProperty("user.dir");
  /**
   * Resolved against the working directory when the class loads, so the simulator finds its host
   * file only when started from the directory that holds config.
   */
  private static final String CONFIG_FILENAME = BASE_DIR + "/config/deploysim.cfg";

  public boolean isDemoOn() {
    return false;
  }

  //**** DeployClient methods

  /*
   * Constructor.
   */
  public DeployServerSim(ClientComponentMgr cmgr) {
      // This block prepares a factory and takes the client log only when no default logger factory
      // exists yet. If one already exists, log keeps its earlier value and the null check further
      // down fills it.
      try {
        if (LoggerFactory.getDefaultLoggerFactory() == null) {
          LoggerFactory.prepareDefaultLoggerFactory(cmgr);
          log = DeployClientFactory.getLog();;
        }
      } catch (Exception e) {
         // Fallback when preparing from the component manager throws. It builds a logger that
         // appends to ./logs/DeployClient.log at the HEAVY threshold, then unprepares the default
         // factory as soon as that logger is obtained. A failure here only prints to standard
         // output.
         try {
            FileOutputStream os = new FileOutputStream("./logs/DeployClient.log", true);
            LoggerFactory.prepareDefaultLoggerFactory(os, Threshold.HEAVY);
            log = LoggerFactory.getLoggerUsingDefaultLoggerFactory("DeployClient", "DeployClient", "DeployClient");

            LoggerFactory.unprepareDefaultLoggerFactory();
         } catch (Exception ioe) {
            System.out.println("Error in DeployServerSim getting 'LoggerIF' instance: " +ioe);
         }
      }

      // Covers the case where a factory already existed or the fallback failed, so log is set
      // before readSimulationFile and the worker methods use it.
      if (log == null) {
         log = DeployClientFactory.getLog();;
      }

      // Rebuilt on every construction. buildConfiguration uses whichever instance is current at
      // its first call, and later constructors do not change a configuration that was already
      // built.
      config = new DeployServerConfig(log);

      // Read in simulation data file once........
      if (simHostInfo == null) {
        // The file is read only while simHostInfo is null. A read that fails before the header is
        // accepted leaves it null, so the next constructor tries again. A read that fails after
        // the header keeps the hosts parsed so far.
        boolean success = readSimulationFile(CONFIG_FILENAME);
        if (!success) {
          System.out.println("ERROR: Read of " + CONFIG_FILENAME + " simulation file had errors");
        }
      }

      // Each instance starts with an empty status history.
      hosts = new DeployHostStatusHistory();

      // Rebuilds every per-instance map, so each new instance starts with the same catalogue and
      // sample records and with no systems added by earlier instances.
      setupSimData();
      // Replaces the shared listener set after setup, so clients registered with any earlier
      // instance no longer receive events and must register again.
      eventListeners = new HashSet();
  }

  /**
   * Takes the actions out of the running set; their next stage then fails as canceled.
   */
  public boolean cancelActions(List actions) throws RemoteException {
    // Matching uses DeployAction equality. Actions that are not running are ignored, and true is
    // returned in every case.
    simActions.removeAll(actions);
    return true;
  }

  //**** DeployServer methods

  public Set getActions() throws RemoteException {
      // Iterating a Collections.synchronizedSet requires holding its lock, so the copy is made
      // inside this block. Callers then get a snapshot they can walk while workers keep adding and
      // removing actions.
      synchronized (simActions) {
        return new HashSet(simActions);
      }
  }

  public Set getAvailablePackages(OperatingSystem os) throws
      IllegalArgumentException, RemoteException {
    // Scans the whole catalogue and keeps each package whose OS id equals os.getId(), ignoring
    // case. With the catalogue from setupSimData each of the two operating systems yields three
    // packages. A null os throws NullPointerException once the loop reaches its first package.
    HashSet set = new HashSet();
    Iterator i = simPkg.iterator();
    while(i.hasNext()) {
      InstallPackage pkg = (InstallPackage)i.next();
      String pkgOsId = new String(pkg.getOperatingSystem().getId().toLowerCase());
      if(pkgOsId.equalsIgnoreCase(os.getId())) set.add(pkg);
    }
    return set;
  }

  /**
   * Returns an empty set for a null or empty catalogue, or when copying it to an array throws.
   * With setupSimData's catalogue each operating system matches two sets: its core set of two
   * packages and a set holding a single package.
   */
  public Set getAvailablePackageSets(OperatingSystem os) throws RemoteException {
    HashSet set = new HashSet();
    if ((simPkgSet == null) || (simPkgSet.size() == 0))
      return set;

    PackageSet[] pkgsetList = null;
    PackageSet pkgset;
    try {
      pkgsetList = new PackageSet[simPkgSet.size()];
      pkgsetList = (PackageSet[]) simPkgSet.toArray(pkgsetList);
    } catch (Exception e) {
      return set;
    }

    for (int i=0; i<pkgsetList.length; i++) {
        pkgset = pkgsetList[i];
        // For now assume that all packages in the set have the same OS.......
        Set pkgs = pkgset.getPackages();
        Iterator pkgit = pkgs.iterator();
        // A package set with no packages has no first element, so it is never returned for any OS.
        if (pkgit.hasNext()) {
            InstallPackage pkg = (InstallPackage)pkgit.next();
            if (pkg.getOperatingSystem().getId().equalsIgnoreCase(os.getId()))
                set.add(pkgset);
        }
    }
    return set;
  }

  public Set getSystems() throws RemoteException {
    // Returns a copy of the environment values, so callers cannot add or remove systems through
    // it. The environments themselves are the stored objects.
    HashSet set = new HashSet();
    set.addAll(simSysEnv.values());
    return set;
  }

  public SystemEnvironment getSystemEnvironment(SystemId sys) throws
      IllegalArgumentException, RemoteException {
    // Lookup relies on SystemId equality, so an id built with different fields from the stored key
    // misses and null comes back.
    if (simSysEnv.containsKey(sys)) {
        return (SystemEnvironment) simSysEnv.get(sys);
    }
    return null;
  }

  public java.util.List getAgentInstallation(SystemId sys) throws IllegalArgumentException,
      java.rmi.RemoteException {
    // For a known system the stored list itself is returned, not a copy. Unknown systems get a new
    // empty list. Only the two sample systems from setupSimData have records, until
    // removeSystemHistory drops them.
    ArrayList list = new ArrayList();
    if (simInstallRecordMap.containsKey(sys)) {
      list = (ArrayList) simInstallRecordMap.get(sys);
    }
    return list;
  }

  /**
   * Acts only on SystemMessage instances. Within them the topic picks one of four paths, and an
   * unmatched topic is dropped without a log entry. Every path returns as soon as its worker
   * thread is started, so callers learn the outcome only from posted events.
   */
  public void handle(DeployMessage message) throws IllegalArgumentException, RemoteException {
    if(message instanceof SystemMessage) {
      SystemMessage sysMsg = (SystemMessage) message;
      if(sysMsg == null) {
          log.always("DeployServerSim.handle: illegal system msg" + message.toString());
          return;
      }
      SystemId id = sysMsg.getSystem();
      Login login = sysMsg.getLogin();
      SystemEnvironment env = null;
      long topic = sysMsg.getTopic();
      if(topic == 4503599627370496L) {
         // add new host
         env = new SystemEnvironment(id, login);
         // Stored before the thread starts, so addHost's own lookup finds the login carried by the
         // message; this environment has no OS until add-host passes its name check.
         setSystemEnvironment(env);
         
         addHostThreaded(id, sysMsg.getMessage());
      } else if(topic == 1152921504606846976L || topic == 4611686018427387904L || topic == 2305843009213693952L) {
         // assume ownership, access by IP or by domain: all run the access sequence
         try {
            env = getSystemEnvironment(id);
         } catch (Exception e) {
            log.always("handle: can not get sys environment for:" + id.toString());
            return;
         }

         // The three topics share this one path and are not told apart later. The uninstall worker
         // runs the access stages, and because none of them is named like
         // SimUninstallSequence.UNINSTALL, the installed packages stay as they are.
         uninstallThreaded(id, sysMsg.getMessage(), new SimAccessSequence(this));
         
      } else if(topic == 72057594037927936L) {
        // install
        UpdateInstallation updateMsg = (UpdateInstallation) message;
        if(updateMsg == null) {
            log.always("DeployServerSim.handle: illegal Update msg" + message.toString());
            return;
        }
        try {
           env = getSystemEnvironment(id);
        } catch (Exception e) {
           log.always("handle: can not get sys environment for:" + id.toString());
           return;
        }
        Collection updates = updateMsg.getUpdates();
        // The updates are copied into a new list before the thread starts, so later changes to the
        // message's collection do not reach the worker.
        installThreaded(id, new LinkedList(updates), message.getMessage());
        
      } else if(topic == 288230376151711744L) {
        // uninstall
        UpdateInstallation uninstallMsg = (UpdateInstallation) message;
        if(uninstallMsg == null) {
            log.always("DeployServerSim.handle: illegal Uninstall msg: "+ message.toString());
            return;
        }
        try {
           env = getSystemEnvironment(id);
        } catch (Exception e) {
           log.always("handle: can not get sys environment for:" + id.toString());
           return;
        }
        // No package list travels with an uninstall; the worker empties the environment's package
        // set once the UNINSTALL stage passes.
        uninstallThreaded(id, message.getMessage(), new SimUninstallSequence(this));
        
      }
    } else {
        log.always("DeployServerSim.handle recvd unexpected msg"+ message.toString());
    }
  }

  public boolean removeSystem(SystemId sys) throws RemoteException {
      String hostname = "";
      // History is cleared first, even when the id has neither a host name nor an IP and false is
      // returned.
      removeSystemHistory(sys);
      
      // simSysId is keyed by host name, and by the IP text only when no name is set. An id
      // carrying both is removed under its name only.
      if (sys.isHostNameSet())
        hostname = sys.getHostName();
      else if (sys.isIpAddressSet())
        hostname = sys.getIpAddressName();
      else return false;

      if (simSysEnv.containsKey(sys))
          simSysEnv.remove(sys);

      if (simSysId.containsKey(hostname))
          simSysId.remove(hostname);
      
      return true;
  }
  
  public boolean removeSystemHistory(SystemId system) throws RemoteException {
      if (simInstallRecordMap.containsKey(system))
          simInstallRecordMap.remove(system);
      
      return true;
  }

  public boolean setSystemEnvironment(SystemEnvironment env) throws IllegalArgumentException,
      RemoteException  {
    // Overwrites any environment already stored for the same id. An environment whose id is null
    // is refused with false and the map stays unchanged. A null env throws NullPointerException
    // here.
    SystemId sys = env.getId();
    if (sys == null)
        return false;

    simSysEnv.put(sys,env);
    return true;
  }

  public boolean notify(SystemId systemId, ActionResult result) throws IllegalArgumentException, RemoteException {
      // Accepts and drops every result, reporting success.
      return true;
  }

  public java.util.Set getInstalledPackages(ServiceDescriptor host) throws IOException,
      RemoteException, TimeOutExpiredException
  {
    // Always a new empty set, whatever the host.
    return new HashSet();
  }

  public SystemEnvironment getSystemEnvironment(ServiceDescriptor host) throws IllegalArgumentException,
      InvalidAuthenticationException, IOException, RemoteException, ServiceFailureException,
      ServiceNotAvailableException, TimeOutExpiredException
  {
    SystemId sys = null;
    SystemEnvironment env = null;

    // Resolution runs descriptor to name through hostnameFromDescriptor, name to SystemId through
    // simSysId, then SystemId to environment through simSysEnv. A miss at any step returns null
    // instead of throwing.
    String hostname = hostnameFromDescriptor(host);

    if (simSysId.containsKey(hostname))
        sys = (SystemId) simSysId.get(hostname);

    if ((sys != null) && simSysEnv.containsKey(sys))
        env = (SystemEnvironment) simSysEnv.get(sys);

    return env;
  }

  public Configuration getConfiguration(ServiceDescriptor host, Descriptor descriptor)
      throws IllegalArgumentException, RemoteException, TimeOutExpiredException
  {
    // A fresh empty configuration named empty for every host and descriptor.
    return  new DefaultConfiguration(new Name("empty"));
  }

  /**
   * Retrieve the name for each Component registered on the host
   * @param host
   * @return the component names of the packages installed on the host
   * @throws IllegalArgumentException
   * @throws RemoteException
   * @throws TimeOutExpiredException
   */
  public Set getComponentNames(ServiceDescriptor host)
      throws IllegalArgumentException, RemoteException, TimeOutExpiredException
  {
      SystemId sys = null;
      SystemEnvironment env = null;
      String hostname = hostnameFromDescriptor(host);
      
      if (simSysId.containsKey(hostname))
          sys = (SystemId) simSysId.get(hostname);

      if ((sys != null) && simSysEnv.containsKey(sys))
          env = (SystemEnvironment) simSysEnv.get(sys);

      // The host is resolved the same way as in getSystemEnvironment(ServiceDescriptor); an
      // unknown host, or one whose environment has no package set, yields an empty set.
      Set pkgs = null;
      Set interfaces = new HashSet();

      // get Packages
      if (env != null)
        pkgs = env.getPackages();

      // loop over all pkgs installed and return the componenet name service mapping for
      // each of the packageId's found.
      if (pkgs != null) {
          Iterator pkgIt = pkgs.iterator();
          while (pkgIt.hasNext()) {
              InstallPackage pkg = (InstallPackage) pkgIt.next();
              if (pkg==null)
                  continue;

              // Matching is exact and case-sensitive on the package id. Each of six recognised ids
              // adds a fixed group of names, other ids add nothing, and repeats collapse in the
              // set. For example, a host holding the core set built by setupSimData gets the ten
              // names of the first branch, because the other package in that set matches none.
              String pkgName = pkg.getId();
              if (pkgName.equals("HPOVSAMHA")) {
                  interfaces.add("TRACING_SERVER_COMPONENT");
                  interfaces.add("EVENT_SERVER");
                  interfaces.add("HbaGateway");
                  interfaces.add("ScsiGateway");
                  interfaces.add("Dial_IfServer");
                  interfaces.add("AUTOUPDATE");
                  interfaces.add("CLIServerComponent");
                  interfaces.add("SERVER_PROPERTY_SERVER");
                  interfaces.add("HostBootEventPosterComponent");
                  interfaces.add("AAHostComponent");
              } else if (pkgName.equals("HPOVSAMCP")) {
                  interfaces.add("UserGathererComponent");
                  interfaces.add("VolumeGathererComponent");
                  interfaces.add("FileGathererComponent");
              } else if (pkgName.equals("HPOVSAMLM")) {
                  interfaces.add("LMHostComponent");
              } else if (pkgName.equals("HPOVSAMPM")) {
                  interfaces.add("STORAGE_PERFORMANCE_SERVER");
              } else if (pkgName.equals("HPOVSAMOR")) {
                  interfaces.add("Oracle");
              } else if (pkgName.equals("HPOVSAMEX")) {
                  interfaces.add("Exchange");
              }
          }
      }
      return interfaces;
  }

  /**
   * For a given host and component name, return the component status.
   * The simulation always reports the component as OK.
   * @param host The host descriptor.
   * @param componentName Look for the state of this particular component.
   * @return A status container representing the state of the component.
   * @throws RemoteException The call could not be made.
   * @throws TimeOutExpiredException Could not get status.
   */
  public StatusContainer getComponentStatus(ServiceDescriptor host,
                                        String componentName)
      throws RemoteException, TimeOutExpiredException
  {
    // A new container is built per call. Neither the host nor the component name is consulted, and
    // the numeric arguments are passed as they stand.
    String[] msg = {"OK"};
    StatusContainer stat = new StatusContainer(2, 0L, msg);
    return stat;
  }

  public boolean setConfiguration(ServiceDescriptor host, Configuration config) throws
      FailedPersistanceOperationException, RemoteException, TimeOutExpiredException  {
    // Drops the configuration and reports success.
    return true;
  }


  String hostnameFromDescriptor(ServiceDescriptor host)
  {
    // A missing or empty server host gives null, and every caller's simSysId lookup then misses.
    String hostname = host.getServerHost();
    if ((hostname == null) || hostname.length()==0)
        return null;

    // see if address is truly an IP address......
    if (IPUtil.isIpNumber(hostname)) {
        // see if we can find the host name..........
        Collection allSys = simSysId.values();
        Iterator allSysIt = allSys.iterator();
        SystemId ipSys = null;
        while (allSysIt.hasNext()) {
           ipSys = (SystemId)allSysIt.next();
           if (ipSys==null)
               continue;

           if ((ipSys.isIpAddressSet()) &&
                (ipSys.getIpAddressName().trim().equalsIgnoreCase(hostname)) &&
                ipSys.isHostNameSet()) {
              hostname = ipSys.getHostName();
              break;
            }
        }
    }

    return hostname;
  }


  public java.util.Set getSupportedOperatingSystems() {
    // Always empty; simOS is not consulted.
    return new HashSet();
  }

  /**
   * Validates a partially filled in SystemId object and returns a SystemId
   * object with the IP address filled in, looked up from the simulation data
   * by host name.  Throws an IllegalArgumentException if the id is null, has
   * neither IP address nor host name set, or the host is not simulated.
   *
   * @param sysId the current invalid id
   * @return the validated/corrected system id
   */
  public SystemId validateId(SystemId sysId) throws IllegalArgumentException {
      return validateSystemIpAddress(sysId);
  }

  public SystemId validateSystemIpAddress(SystemId sysId) throws IllegalArgumentException
  {
      if (sysId == null)
          throw new IllegalArgumentException ("SystemId parameter may not be null.");


      // An id that already carries an IP is returned as given, even when the host has no
      // simulation line.
      if (sysId.isIpAddressSet())
          return sysId;
      else if (sysId.isHostNameSet()) {
        // do host name lookup/ip resolution if ip is not set
        SystemId sys;
        String hostname = sysId.getHostName();
        // The IP comes from the simulation-file entry for this exact host name. The new SystemId
        // is built from those bytes and the name, so the caller's object is not changed.
        SimHostInfo sim = getSim(hostname);

        if (sim == null) {
          throw new IllegalArgumentException("Could not get IP for host name: " + hostname);
        }

        byte[] ipByte = sim.getIPByte();

        sys = new SystemId(ipByte, hostname);

        // update the sim system mapping to reflect new ip address
        if (simSysId.containsKey(hostname)) {
            simSysId.remove(hostname);
            simSysId.put(hostname, sys);
        }
        
        return sys;
      } else {
         // nothing is set..........
         throw new IllegalArgumentException("Host name is not set, cannot lookup ip address.");
      }
  }

  public boolean setConfiguration(Configuration cfg) {
    // The static field holds it, so every instance sees the replacement and buildConfiguration
    // never runs while it is non-null.
    configuration = cfg;
    return true;
  }

  /**
   * Built on first request and reused afterwards. setConfiguration replaces it for all instances.
   * A package descriptor asks for an OS's default packages: the packages of its core set.
   */
  public Configuration getConfiguration(Descriptor name) throws RemoteException {
    // Any id containing the packages segment between two separators counts as a package
    // descriptor, and Packages derives the OS from it. All other ids get the shared server
    // configuration.
    if (name.getId().contains(Packages.SEPERATOR + Packages.PACKAGES + Packages.SEPERATOR)) {
      OperatingSystem os = Packages.getOperatingSystem(name);
      Set defaults = new HashSet();
      for (Iterator i = getAvailablePackageSets(os).iterator(); i.hasNext();) {
        PackageSet set = (PackageSet) i.next();
        // Set ids are compared with PkgTableModel.CORE_SET_ID ignoring case, and the packages of
        // every matching set are merged. When no set matches, the defaults passed on are empty.
        if (set.getId().equalsIgnoreCase(PkgTableModel.CORE_SET_ID))
          defaults.addAll(set.getPackages());
      }
      return Packages.getPackageConfig(os, defaults, false);
    }
    // Built on first use from the config left by the latest constructor at that moment, and then
    // reused unchanged by every instance.
    if(configuration == null){
        buildConfiguration();
    }
    return configuration;
  }

  private static void buildConfiguration() {
    // Copies each timeout from config into a NumberProperty and each switch into a BooleanProperty
    // under a fixed name. Clients read these names back from the returned configuration, so
    // renaming one changes what they find.
    configuration = new DefaultConfiguration(new Name("DeployServerConfig"));
    
    configuration.put(new NumberProperty(new Name("StatusTimeout"),
                 new Long(config.getStatusTimeout())));

    configuration.put(new NumberProperty(new Name("AuthenticateTimeout"),
                 new Long(config.getAddHostTimeout())));

    configuration.put(new NumberProperty(new Name("AddHostTimeout"),
                 new Long(config.getAddHostTimeout())));

    configuration.put(new NumberProperty(new Name("InstallTimeout"),
                 new Long(config.getInstallTimeout())));

    configuration.put(new NumberProperty(new Name("RemoveTimeout"),
                 new Long(config.getRemoveTimeout())));

    configuration.put(new NumberProperty(new Name("UpdateTimeout"),
                 new Long(config.getUpdateTimeout())));

    configuration.put(new NumberProperty(new Name("ActivateTimeout"),
                 new Long(config.getActivateTimeout())));

    configuration.put(new NumberProperty(new Name("DeactivateTimeout"),
                 new Long(config.getDeactivateTimeout())));

    configuration.put(new NumberProperty(new Name("AccessTimeout"),
                 new Long(config.getPropertiesTimeout())));

    configuration.put(new NumberProperty(new Name("StatusTimeout"),
                 new Long(config.getStatusTimeout())));

    configuration.put(new BooleanProperty(new Name("Simulate"),
                 new Boolean(config.isSimulate())));

    configuration.put(new BooleanProperty(new Name("Cleanup"),
                 new Boolean(config.isCleanupEnabled())));

    configuration.put(new BooleanProperty(new Name("AuthenticateOnAddHost"),
                 new Boolean(config.isAuthenticateOnAddHostEnabled())));

    configuration.put(new BooleanProperty(new Name("DoPreCheck"),
                 new Boolean(config.isPreCheckEnabled())));
  }

  //**********************************************
  //*** Simulated Deployment server stuff below ***************************
  //***

  public void addHostThreaded(final SystemId sys, final String task) {
     // Returns at once, and add-host runs on a new thread named sim_AddNewHost. Two add-host
     // messages for one host run at the same time with separate actions.
     Thread t = new Thread("sim_AddNewHost")
     {
         public void run()
         {
            addHost(sys, task);
         }
     };
     t.start();
  }

  public void addHost(SystemId sys, String task) {
    // getSim keys on this name, so an id with only an IP finds no simulation entry and fails at
    // the name check.
    String hostname = sys.getHostName();
    OperatingSystem os = null;
    boolean success = true;
    boolean busy = true;
    Date start = new Date();
    SimHostInfo sim = null;

    sim = getSim(hostname);
    Login login = null;
    SystemEnvironment env = null;
    
    // Build sequence list...........
    ArrayList seq = new ArrayList();
    seq.add(new SimAddHostSequence(this));
    DeployAction sequence = new DeployAction(sys, task, seq);
    // Registered before the first event is posted, so getActions shows the action and
    // cancelActions can stop it from the first stage onward.
    simActions.add(sequence);
    
    try {
       env = getSystemEnvironment(sys);
       if (env != null)
          login = env.getLogin();
    } catch (Exception e) {
       // When the environment lookup throws, two fail events are posted while the action is still
       // at its first stage, and the action is withdrawn without running any other stage.
       log.always("addHost: can't retrieve sys env for:" + sys.toString());
       
       simulateStep(hostname, sequence, start, 500, sys, os, env, null, "fail", 524288L);
       simulateStep(hostname, sequence, start, 500, sys, os, env, null, "fail", 8L);
       simActions.remove(sequence);
       return;
    }


    // The label lets a failing setSystemEnvironment leave every remaining stage at once and fall
    // through to the final fail events. busy is still true on entry, so the block always runs.
    addHostSteps:
    if (busy) {
      // START passes unless the action was canceled meanwhile, and its result is not checked, so a
      // cancel here shows up as a failure at the next stage.
      simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "busy", 524288L);

      // NAME_VERIFY passes only when the login stored for the host equals the login of its
      // simulation-file line. A host with no line fails here and never reaches the OS update
      // below.
      sequence.next();
      if (!simulateStep(hostname, sequence, start, 1000, sys, os, env, null, "busy", 524288L))
      {
        success = false;
        busy = false;
      } else {
        // update actual system environment packages.....
        if (sim!=null) {
          // The environment is rebuilt with the simulated OS and the same login. Install and
          // uninstall need that OS later to look up the catalogue.
          os = sim.getOperatingSystem();
          login = env.getLogin();

          env = new SystemEnvironment(sys, login, os);
          try {
            setSystemEnvironment(env);
          } catch (Exception e) {
            log.always("addHost: error in setEnvironment for: " + hostname);
            busy = false;
            success = false;
            // stop here now
            break addHostSteps;
          }
        }

        sequence.next();
        // LOGIN_OS_VERIFY fails when the host's line names addhost as its fail action with any
        // non-empty fail step, so a configured add-host failure always lands on this stage.
        if (!simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "busy", 524288L))
        {
          success = false;
          busy = false;
        } else {
          // update actual cache package records.........
          os = sim.getOperatingSystem();
          login = env.getLogin();

          env = new SystemEnvironment(sys, login, os);
          try {
            setSystemEnvironment(env);
          } catch (Exception e) {
            log.always("addHost: error in setEnvironment for: " + hostname);
            busy = false;
            success = false;
            // stop here now
            break addHostSteps;
          }

        // Moves to FINISH so the final pass events are reported at that stage. busy is cleared
        // only to end the block.
        sequence.next();
        busy = false;  // stage is done no need to do anything..
        }
      }

    }


    // After a failure the final events report the stage that was current when it stopped. Both
    // paths post two events on different topics, the second after only a 100 ms sleep.
    if (success) {
        simulateStep(hostname, sequence, start, 1000, sys, os, env, null, "pass", 4294901760L);
        simulateStep(hostname, sequence, start, 100, sys, os, env, null, "pass", 8L);
    } else {
        simulateStep(hostname, sequence, start, 1000, sys, os, env, null, "fail", 4294901760L);
        simulateStep(hostname, sequence, start, 100, sys, os, env, null, "fail", 8L);
    }
    // Withdrawn only after the final events, so getActions shows the action until the very end. A
    // canceled action is already gone, and removing it again does nothing.
    simActions.remove(sequence);
  }

  public void installThreaded(final SystemId sys, final List updates, final String task) {
     // Returns at once, and install runs on a new thread named sim_InstallHost with the list
     // copied by handle.
     Thread t = new Thread("sim_InstallHost")
     {
         public void run()
         {
            install(sys, updates, task);
         }
     };
     t.start();
  }

  /**
   * In update mode the update sequence runs; its UPDATE stage applies the packages as INSTALL does.
   */
  public void install(SystemId sys, List updates, String task) {
    String hostname = sys.getHostName();
    OperatingSystem os = null;
    boolean success = true;
    boolean busy = true;
    Date start = new Date();
    SystemEnvironment env = null;

    ArrayList seq = new ArrayList();
    // The mode comes from DeployClientFactory.getUIModeFromString on the task text. Only a mode
    // equal to update picks the update sequence, and any other value installs. The cast gives both
    // branches of the conditional one type.
    seq.add(DeployClientFactory.getUIModeFromString(task).equals("update") ? (Sequence) new SimUpdateSequence(this) : new SimInstallSequence(this));
    DeployAction sequence = new DeployAction(sys, task, seq);
    simActions.add(sequence);

    try {
       env = getSystemEnvironment(sys);
       // No environment is stored for this system, so one fail event is posted at the first stage
       // on the busy-stage topic, with no final pair.
       if (env == null) {
          simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "fail", 1048576L);
          simActions.remove(sequence);
          return;
       }
    } catch (Exception e) {
       log.always("addHost: can't retrieve sys env for:" + sys.toString());

       // generate the internal_deploy error.....
       simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "fail", 4294901760L);
       simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "fail", 16L);
       simActions.remove(sequence);
       return;
    }
    
    // START is reported before the loop. Each pass of the loop then advances first and simulates
    // after, so every later stage gets exactly one busy event.
    simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "busy", 1048576L);
    while(busy) {
      // A false from next() ends the loop with success still true, so the pass pair follows.
      if(!sequence.next()) {
        sequence.next();
        busy = false;
        break;
      }
      // A failing stage or a cancel stops the loop at that stage, and stages after it run no
      // package update.
      if(!simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "busy", 1048576L)){
        success = false;
        busy = false;
        break;
      }

      // Packages are applied right after the INSTALL or UPDATE stage passes. A later failure at
      // VERIFY therefore reports fail while the environment already lists the new packages.
      if (sequence.getCurrentSequence().getStageName().equals(SimInstallSequence.INSTALL)
          || sequence.getCurrentSequence().getStageName().equals(SimUpdateSequence.UPDATE)) {
        addOrRemoveUpdates(env, updates, "install");
      }

    }

    if(success) {
      simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "pass", 4294901760L);
      simulateStep(hostname, sequence, start, 100, sys, os, env, null, "pass", 16L);
    }else{
      simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "fail", 4294901760L);
      simulateStep(hostname, sequence, start, 100, sys, os, env, null, "fail", 16L);
    }
    simActions.remove(sequence);
  }

  public void uninstallThreaded(final SystemId sys, final String task, final Sequence type) {
     // type is the fresh sequence object built in handle, so each run gets its own stage list and
     // position.
     Thread t = new Thread("sim_UninstallHost")
     {
         public void run()
         {
            uninstall(sys, task, type);
         }
     };
     t.start();
  }

  /**
   * Runs type, the uninstall or the access sequence; only the UNINSTALL stage removes packages.
   */
  public void uninstall(SystemId sys, String task, Sequence type) {
    String hostname = sys.getHostName();
    OperatingSystem os = null;
    boolean success = true;
    boolean busy = true;
    Date start = new Date();
    SystemEnvironment env = null;

    ArrayList seq = new ArrayList();
    seq.add(type);
    DeployAction sequence = new DeployAction(sys, task, seq);
    simActions.add(sequence);

    try {
       env = getSystemEnvironment(sys);
       // As in install, a system with no stored environment gets a single fail event on the
       // busy-stage topic and no final pair.
       if (env == null) {
          simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "fail", 1048576L);
          simActions.remove(sequence);
          return;
       }
    } catch (Exception e) {
       log.always("addHost: can't retrieve sys env for:" + sys.toString());

       // generate the internal_deploy error.....
       simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "fail", 4294901760L);
       simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "fail", 16L);
       simActions.remove(sequence);
       return;
    }

    // The same loop shape as install, so a cancel or a configured failure stops it at the first
    // stage that fails.
    simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "busy", 1048576L);
    while(busy) {
      if(!sequence.next()) {
        sequence.next();
        busy = false;
        break;
      }
      if(!simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "busy", 1048576L)){
        success = false;
        busy = false;
        break;
      }

      if (sequence.getCurrentSequence().getStageName().equals(SimUninstallSequence.UNINSTALL)) {
        // Passes no update list, since the remove branch of addOrRemoveUpdates never reads one and
        // empties every installed package.
        addOrRemoveUpdates(env, null, "remove");
      }
    }

    if(success) {
      simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "pass", 4294901760L);
      simulateStep(hostname, sequence, start, 100, sys, os, env, null, "pass", 16L);
    }else{
      simulateStep(hostname, sequence, start, 2000, sys, os, env, null, "fail", 4294901760L);
      simulateStep(hostname, sequence, start, 100, sys, os, env, null, "fail", 16L);
    }
    simActions.remove(sequence);
  }

  public void update(SystemId sys, List updates) {
  }

  public void assumeOwnership(SystemId sys) {
  }

  public void updateLogin(String hostname, String user, String pass) {
  }

  /*
   * This method is called by a Deploy UI client to be notified when events get posted
   */
  public static void registerClient(DeployClient client) {
      // Uses the class lock that postDeployEvent holds while copying. Registering before any
      // constructor has run throws NullPointerException, because the set does not exist yet.
      synchronized (DeployServerSim.class) {
        eventListeners.add(client);
      }
  }

  public static void unRegisterClient(DeployClient client) {
      // Removing a client that was never registered does nothing.
      synchronized (DeployServerSim.class) {
        eventListeners.remove(client);
      }
  }

  /**
   * Posts one event for the action's current stage and returns whether that stage passed. busy is
   * a mode string: pass and fail post a finished result with that outcome. Any other value posts
   * an in-progress result, which passes only if the action is still running and simStepFail
   * agrees. The sleep comes before the stop time is taken, so each result's duration includes the
   * wait.
   */
  private boolean simulateStep(String hostname, DeployAction seq, Date start, int postSleep,
            SystemId sys, OperatingSystem os, SystemEnvironment env, List updates, String busy, long topic  )
  {
    String action = seq.getCurrentSequence().getType();
    String step = seq.getCurrentSequence().getStageName();

    boolean success = true;
    boolean inProgress = true;
    Date stop;

    ArrayList warnings = new ArrayList();

    if (busy.equals("pass")) {
        inProgress = false;
        success = true;
    } else if (busy.equals("fail")) {
        inProgress = false;
        success = false;
    } else {
        // The && short-circuits, so a canceled action skips simStepFail along with any warning it
        // would add.
        success = simActions.contains(seq) && simStepFail(hostname, action, step, sys, os, env, updates, warnings);
        inProgress = true;
    }

    // Final events get ACTION_CANCELED when the action was removed. They also get the host's
    // configured warning when its fail action matches this sequence type and its fail step is the
    // word warning.
    if (busy.equals("fail") || busy.equals("pass")) {
      if (!simActions.contains(seq))
        warnings.add(Warning.ACTION_CANCELED);
      // get host sim settings to grab a usuable warning setting....
      SimHostInfo sim = getSim(hostname);
      if ((sim != null) && (sim.failaction.equalsIgnoreCase(action)) && (sim.failstep.equalsIgnoreCase("warning"))) {
        if (sim.getWarning().length() > 0) {
            String warnid = sim.getWarning();
            addWarning(warnings, warnid);
        }
      }
    }

    try {
        // Thread.sleep is static, so calling it through currentThread() still pauses the worker.
        // An interrupt only prints a message, and the event is still posted.
        Thread.currentThread().sleep(postSleep);
    } catch (InterruptedException ie) {
            System.out.println("exception in DeployServerSim.simulateStep" + ie);
    }

    stop = new Date();
    // A new warnings list is made for each call, so one stage's warnings never carry into the next
    // event.
    ActionResult result = new ActionResult(seq, success, inProgress , warnings, start, stop);
    notifyStatus(env, result, topic);

    return success;
  }

  /**
   * Returns true when the stage passes. START and FINISH always pass, and a stage with no rule
   * below falls through to true. For install, uninstall, update and access, a stage fails only
   * when the host's fail action equals the sequence type exactly and its fail step names that
   * stage, ignoring case. For example, a line with fail action install and fail step copy fails
   * the COPY stage, while the earlier stages pass.
   */
  private boolean simStepFail(String hostname, String action, String step, SystemId sys, OperatingSystem os,
                                SystemEnvironment env, List updates, ArrayList warnings  ) {

    SimHostInfo sim = null;

    // see if there is a warning setup in the configfile.......
    sim = getSim(hostname);
    // A host with no line in the simulation file has no failure configured.
    if ((sim == null) && !action.equals("addhost"))
      return true;
    if ((sim != null) && (action.equalsIgnoreCase(sim.failaction)) && (step.equalsIgnoreCase(sim.failstep)))  {
      if (sim.getWarning().length() > 0) {
        String warnid = sim.getWarning();
        addWarning(warnings, warnid);
      }
    }

    if (action.equals("addhost")) {
      if (step.equals(SimAddHostSequence.START)) {
          return true;
      } else if (step.equals(SimAddHostSequence.NAME_VERIFY)) {
        // return false here if the login entered = null
        if (sim==null)
          return false;

        Login simLog = sim.getLogin();
        // Compares the environment's login, set from the message in handle, with the file's user
        // and password through Login equality.
        if (env.getLogin().equals(simLog))
          return true;
        else
          return false;
      } else if (step.equals(SimAddHostSequence.LOGIN_OS_VERIFY)) {
        // return false here if "fail" mode added.........
        if ((sim.failaction.equals("addhost"))) {
          // for now any step after the start sequence will fail
          if (sim.failstep.length() > 0) {
              return false;
          }
        }
      } else if (step.equals(SimAddHostSequence.FINISH)) {
          return true;
      }
    }
    else if (action.equals("install")) {
        if (step.equals(SimInstallSequence.START)) {
            return true;
        } else if (step.equals(SimInstallSequence.AUTHENTICATE)) {
            if ((sim.failaction.equals("install")) && (sim.failstep.equalsIgnoreCase("authenticate")) )
                return false;
        } else if (step.equals(SimInstallSequence.REQUIREMENTS)) {
            // The fail step precheck maps to the requirements stage, not to a step named
            // requirements.
            if ((sim.failaction.equals("install")) && (sim.failstep.equalsIgnoreCase("precheck")) )
                return false;
        } else if (step.equals(SimInstallSequence.COPY)) {
            if ((sim.failaction.equals("install")) && (sim.failstep.equalsIgnoreCase("copy")) )
                return false;
        } else if (step.equals(SimInstallSequence.INSTALL)) {
            if ((sim.failaction.equals("install")) && (sim.failstep.equalsIgnoreCase("install")) )
                return false;
        } else if (step.equals(SimInstallSequence.VERIFY)) {
            if ((sim.failaction.equals("install")) && (sim.failstep.equalsIgnoreCase("verify")) )
                return false;
        } else if (step.equals(SimInstallSequence.FINISH)) {
            return true;
        }
        return true;    // always return true here.....
    }
    else if (action.equals("uninstall")) {
        if (step.equals(SimUninstallSequence.START)) {
            return true;
        } else if (step.equals(SimUninstallSequence.AUTHENTICATE)) {
            if ((sim.failaction.equals("uninstall")) && (sim.failstep.equalsIgnoreCase("authenticate")) )
                return false;
        } else if (step.equals(SimUninstallSequence.REQUIREMENTS)) {
            if ((sim.failaction.equals("uninstall")) && (sim.failstep.equalsIgnoreCase("precheck")) )
                return false;
        } else if (step.equals(SimUninstallSequence.COPY)) {
            if ((sim.failaction.equals("uninstall")) && (sim.failstep.equalsIgnoreCase("copy")) )
                return false;
        } else if (step.equals(SimUninstallSequence.UNINSTALL)) {
            if ((sim.failaction.equals("uninstall")) && (sim.failstep.equalsIgnoreCase("uninstall")) )
                return false;
        } else if (step.equals(SimUninstallSequence.VERIFY)) {
          if ((sim.failaction.equals("uninstall")) && (sim.failstep.equalsIgnoreCase("verify")) )
                return false;
        }  else if (step.equals(SimUninstallSequence.FINISH)) {
            return true;
        }
        return true;    // always return true here.........
    }
    else if (action.equals("update")) {
        if (step.equals(SimUpdateSequence.START)) {
            return true;
        } else if (step.equals(SimUpdateSequence.AUTHENTICATE)) {
            if ((sim.failaction.equals("update")) && (sim.failstep.equalsIgnoreCase("authenticate")) )
                return false;
        } else if (step.equals(SimUpdateSequence.REQUIREMENTS)) {
            if ((sim.failaction.equals("update")) && (sim.failstep.equalsIgnoreCase("precheck")) )
                return false;
        } else if (step.equals(SimUpdateSequence.COPY)) {
            if ((sim.failaction.equals("update")) && (sim.failstep.equalsIgnoreCase("copy")) )
                return false;
        } else if (step.equals(SimUpdateSequence.UPDATE)) {
            if ((sim.failaction.equals("update")) && (sim.failstep.equalsIgnoreCase("update")) )
                return false;
        } else if (step.equals(SimUpdateSequence.VERIFY)) {
          if ((sim.failaction.equals("update")) && (sim.failstep.equalsIgnoreCase("verify")) )
                return false;
        } else if (step.equals(SimUpdateSequence.FINISH)) {
          return true;
        }
        return true;   // always return true here...........
    }
    else if (action.equals("access")) {

      if (step.equals(SimAccessSequence.START)) {
            return true;
        } else if (step.equals(SimAccessSequence.FINISH)) {
            return true;
        } else if (step.equals(SimAccessSequence.AUTHENTICATE)) {
            if ((sim.failaction.equals("access")) && (sim.failstep.equalsIgnoreCase("authenticate")) )
                return false;
        } else if (step.equals(SimAccessSequence.ACCESS)) {
            // The ACCESS stage fails on the fail step updateproperties, not on access.
            if ((sim.failaction.equals("access")) && (sim.failstep.equalsIgnoreCase("updateproperties")) )
                return false;
        } else if (step.equals(SimAccessSequence.VERIFY)) {
          if ((sim.failaction.equals("access")) && (sim.failstep.equalsIgnoreCase("verify")) )
                return false;
        }
        return true;
    }

    return true;
  }

  private void addWarning(ArrayList warnings, String warnid) {

    Warning warn=null;
    if ((warnid != null) && (warnid.length() > 0)) {
      if (warnid.equalsIgnoreCase("reboot"))
        warn = new Warning("reboot", "Host requires a manual reboot", 1);
      if (warnid.equalsIgnoreCase("diskspace"))
        warn = new Warning("diskspace", "Host is low on disk space", 1);
      if (warnid.equalsIgnoreCase("nofile"))
        warn = new Warning("nofile", "managementserver/depots dir missing required file", 2);
    }
    if (warn != null)
      warnings.add(warn);
  }

  public void notifyStatus(SystemEnvironment env, ActionResult result, long topic) {
    // The message text joins the result's task and status with a colon. The same caller-chosen
    // topic goes into both the message and the SEvent named Deployment.
    String msgStr = new String(result.getTask() + ":" + result.getStatus());
    ActionResultMessage msg = new
        ActionResultMessage(topic, msgStr, env, result);
    SEvent sevt = new SEvent("Deployment", topic, msg);
    postDeployEvent(sevt);
  }

  /*
   * Receive an Event from the deploy server sim and call receiveEvent() on all registered clients
   */
  public void postDeployEvent(SEvent se) {
      Iterator i;
      // The listener set is copied under the class lock and clients are called outside it. Clients
      // can register or unregister during delivery without a ConcurrentModificationException, and
      // a slow client never holds up registration. Delivery runs on the posting worker thread, in
      // HashSet order.
      synchronized (DeployServerSim.class) {
        i = new ArrayList(eventListeners).iterator();
      }
      while(i.hasNext()) {
	      DeployClient client = (DeployClient)i.next();
        client.receiveEvent(se);
      }
  }

  private String bumpVersion(String ver)
  {
     StringTokenizer st = new StringTokenizer(ver, ".");
     String f1 = "", f2 = "", f3 = "";
     String f4 = "";
     String newRev = "";
     String newf4 = "";
     if (st.hasMoreTokens()) {
       f1 = st.nextToken();
       if (st.hasMoreTokens()) {
         f2 = st.nextToken();
         if (st.hasMoreTokens()) {
           f3 = st.nextToken();
           if (st.hasMoreTokens()) {
             f4 = st.nextToken();
             if (f4.length() == 0)
                return ver;

             try {
               int if4 = Integer.parseInt(f4);
               if4++;
               if (if4 < 10) {
                  newf4 = new String("00"+Integer.toString(if4));
               } else if (if4 < 100) {
                  newf4 = new String("0"+Integer.toString(if4));
               } else {
                  newf4 = new String(Integer.toString(if4));
               }
             } catch (NumberFormatException nfe) {
                System.out.println("DeployServerSim.bumpVersion NumFormatException: " + nfe);
             }
                
             newRev = new String(f1 + "." + f2 + "." + f3 + "." + newf4);
             return newRev;
             
           } else
             return ver;
         } else
           return ver;
       } else
         return ver;
     } else
       return ver;
  }

  /**
   * Rebuilds the environment's package set and stores it again. For install or update, INSTALL and
   * UPGRADE entries are added, and REMOVE entries taken out, one after another in list order. For
   * remove, the set is emptied without reading updatesTodo. Any other action string stores the
   * packages unchanged.
   */
  private void addOrRemoveUpdates(SystemEnvironment env, List updatesTodo, String action) {
    Set availablePackages = new HashSet();
    try {
      // When this lookup throws, for example for an environment with no OS, the catalogue stays
      // empty, and every INSTALL or UPGRADE entry is then logged as unavailable and skipped.
      availablePackages = getAvailablePackages(env.getOperatingSystem());
    } catch (Exception e) {}
    HashSet installedPackages = new HashSet();
    String text;

    Set alreadyInstalledPkgs = env.getPackages();
    if (alreadyInstalledPkgs != null) {
       installedPackages.addAll(alreadyInstalledPkgs);
    }

    if (action.equals("install") || action.equals("update") ) {
      Iterator remainingUpdatesItr =
          updatesTodo.iterator();
      while (remainingUpdatesItr.hasNext()) {
        Update installationToInstall = (Update) remainingUpdatesItr.next();
        Parameters params;

        params = installationToInstall.getParameters();

        boolean restart = false;
        boolean reboot = false;

        InstallPackage packageToInstall = installationToInstall.getPackage();
        String updateType = installationToInstall.getType();

        if (updateType.equals("INSTALL") || updateType.equals("UPGRADE")) {
          if (! availablePackages.contains(packageToInstall)) {
            text = "No package available for installation: \n" + packageToInstall.toString();
            log.major(text);
            continue;
          }

          // Equality decides presence, so an UPGRADE to a package equal to one already installed
          // changes nothing and is logged at minor level.
          if (installedPackages.contains(packageToInstall)) {
            text = "Package currently installed.  Not overwriting: " + packageToInstall.getId();
            log.minor(text);
            continue;
          } else {
            // A new InstallPackage copies only the id, OS and version, not the parameters,
            // dependencies or size of the catalogue entry.
            InstallPackage pkg = new InstallPackage(packageToInstall.getId(), packageToInstall.getOperatingSystem(), packageToInstall.getVersion());
            installedPackages.add(pkg);
          }
        }
        if (updateType.equals("REMOVE")) {
          // Runs for the REMOVE type whether or not the package is in the catalogue.
          installedPackages.remove(packageToInstall);
        }
      }
    } else if (action.equals("remove")) {
        installedPackages.clear();
    }

    // env is changed in place before being stored. The object held in simSysEnv and the caller's
    // reference both show the new packages.
    env.setPackages(installedPackages);
    try {
      setSystemEnvironment(env);
    } catch (Exception e) {}
  }
  //******************************


  private SimHostInfo getSim(String hostname) {
      // Returns null when no file has been read or the host has no line. Keys are host names
      // exactly as written in the file, compared case-sensitively.
      if (simHostInfo == null)
          return null;
      SimHostInfo sim = (SimHostInfo) simHostInfo.get(hostname);
      return sim;
  }

  private boolean validSimLogin(String hostname, String user, String pass) {
      // True only when the host has a line whose password and user both equal the given ones
      // exactly.
      if (!simHostInfo.containsKey(hostname))
          return false;

      SimHostInfo sim = (SimHostInfo) simHostInfo.get(hostname);
      if (!(sim.password.equals(pass)))
          return false;

      if (!(sim.user.equals(user)))
          return false;

      return true;
  }

  private boolean isSimWindows(String hostname) {
     // False for a host without a simulation line; otherwise whatever that entry's isWindows
     // reports.
     if (!simHostInfo.containsKey(hostname))
          return false;

     SimHostInfo sim = (SimHostInfo) simHostInfo.get(hostname);
     return sim.isWindows();
  }

  /**
   * Parses the simulation file into simHostInfo, one host per line after the header. Fields are
   * host, ip, haver, user, password, OS, fail action, fail step and warning, and lines missing a
   * host, user, password or OS are reported and skipped. Returns false for a missing or unreadable
   * file or a bad header. It returns true otherwise, even when lines were skipped.
   */
  public static boolean readSimulationFile(String fileName)
  {
    String line = "";
    String COMMENT_CHAR = "#";
    String host = "";
    String ip = "";
    String haver = "";
    String user = "";
    String pass = "";
    String os = "";
    String osVer = "";
    String failaction = "";
    String failstep = "";
    String warning = "";
    int ostype = 0;

    // Static callers such as getSimHAVer may run before any constructor, so the log is fetched
    // here when still unset.
    if (log == null)
      log = DeployClientFactory.getLog();
    log.light("reading simulation file: " + fileName, "readSimulationFile");
    try {
        int numLines = 0;
        File file = new File(fileName);
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {

        //first line should be <DeploySim>
        line = in.readLine();
        // Only the first line is checked. It may hold other text around the tag, and a blank or
        // missing first line rejects the file.
        if (!((line != null) && (line.trim().length() > 0) && (line.trim().toLowerCase().indexOf("<deploysim>") != -1))) {
            System.out.println("Invalid deploy simulation file, read from file canceled");
            return false;
        }

        // Entries are added to an existing map, so a second file merges with the first, and a
        // repeated host name keeps the later line.
        if (simHostInfo == null)
            simHostInfo = new HashMap();

        // read in the entire deploy simulation file
        while ((line = in.readLine()) != null) {
            host = "";
            ip = "";
            haver = "";
            user = "";
            pass = "";
            os = "";
            osVer = "";
            failaction = "";
            failstep = "";
            warning = "";
            ostype = 0;

            // A line counts as a comment only when # is its first non-blank character. A # later
            // in the line stays part of a field.
            if ((line.trim().indexOf(COMMENT_CHAR) == 0) || (line.trim().length() <= 0))
                continue;   // skip comments and empty lines

            numLines++;
            line = new String(line.trim());

            // StringTokenizer skips runs of delimiters and never returns empty tokens. An empty
            // field between two commas therefore shifts every later value one place left, so
            // host,,ver,user reads ver as the ip.
            StringTokenizer st = new StringTokenizer(line, "\t,", false); // delimiter ','  or tab
            // get info
            if (st.hasMoreTokens())
                host = st.nextToken().trim();
            if (st.hasMoreTokens())
                ip = st.nextToken().trim();
            if (st.hasMoreTokens())
                haver = st.nextToken().trim();
            if (st.hasMoreTokens())
                user = st.nextToken().trim();
            if (st.hasMoreTokens())
                pass = st.nextToken().trim();
            if (st.hasMoreTokens())
                os = st.nextToken().trim();

            // see if we really have a good os and osversion value.
            int osEnd = 0;
            boolean spaceFnd = false;
            while ((osEnd < os.length()) && (!spaceFnd)) {
                if (os.charAt(osEnd) == ' ')
                    spaceFnd = true;
                else
                    osEnd++;
            }
            if (spaceFnd && (osEnd < os.length())) {
                String osTmp1 = new String(os.substring(0, osEnd).trim());
                String osTmp2 = new String(os.substring(osEnd, os.length()).trim());
                os = osTmp1;
                osVer = osTmp2;
            }
            // ..........

            if (st.hasMoreTokens())
              failaction = st.nextToken().trim();

            if (st.hasMoreTokens())
              failstep = st.nextToken().trim();

            if (st.hasMoreTokens())
              warning = st.nextToken().trim();

            // ip, haver, the fail fields and the warning may be empty. Only these four fields
            // decide whether a line is kept.
            if ((host.length() == 0) || (user.length() == 0) || (pass.length() == 0) || (os.length()==0)) {
                System.out.println("ERROR: bad input line in " + CONFIG_FILENAME + ":");
                System.out.println("   " + line);
                System.out.println("   requires: hostname,username,password,os");
                continue;
            }

            SimHostInfo newHost = new SimHostInfo(host, ip, haver, user, pass, os, osVer, failaction, failstep, warning);
            // A later line for the same host replaces the earlier entry.
            simHostInfo.put(host, newHost);

        }
        } finally {
          // The finally block closes the reader on every exit: the early return for a bad header,
          // a normal end, and any exception while parsing.
          in.close();
        }

    } catch (FileNotFoundException e) {
        String errmsg=res.getString("File_Not_Found") + fileName
                          + res.getString("error_prefix") + e.getMessage();

        System.out.println(errmsg);
        log.always(errmsg,"DeployServerSim.readSimulationFile()");
        return false;
    } catch (Exception e) {
        String errmsg=res.getString("open_file_err") + fileName
                          + res.getString("err_prefix") + e.getMessage();

        System.out.println(errmsg);
        log.always(errmsg, "DeployServerSim.readSimulationFile()");
        return false;
    }

    return true;
  }

  // returns the haver if the hostname is in the simHostInfo hash
  // returned value will be empty otherwise (hostname not in SimHostInfo)
  public static String getSimHAVer(String hostname) {
      // The argument is trimmed, and a null name throws NullPointerException. The file is read on
      // demand when none has been loaded. An IP literal is matched exactly against each entry's ip
      // field, taking the first found in map order, while a name is looked up directly.
      hostname = new String(hostname).trim();
      String haver = "";
      
      if (simHostInfo == null)
          readSimulationFile(CONFIG_FILENAME);
      
      if (simHostInfo != null) {
        if (IPUtil.isIpNumber(hostname)) {
            Iterator it = simHostInfo.values().iterator();
            SimHostInfo inf = null;
            while (it.hasNext()) {
               inf = (SimHostInfo) it.next();
               if ((inf!=null) && inf.ip.equals(hostname)) {
                   haver = inf.haver;
                   break;
               }
            }
        } else if (simHostInfo.containsKey(hostname)) {
          SimHostInfo inf = (SimHostInfo) simHostInfo.get(hostname);
          haver = inf.haver;
        }
      }

      return haver;
  }

  public static String getSimOsVer(String hostname) {
      // Same lookup as getSimHAVer, but returns the OS name and version joined by one space, for
      // example Windows 5.0. A line with no version gives the name followed by a trailing space.
      hostname = new String(hostname).trim();
      String osver = "";
      
      if (simHostInfo == null)
          readSimulationFile(CONFIG_FILENAME);

      if (simHostInfo != null) {
          if (IPUtil.isIpNumber(hostname)) {
            Iterator it = simHostInfo.values().iterator();
            SimHostInfo inf = null;
            while (it.hasNext()) {
               inf = (SimHostInfo) it.next();
               if ((inf!=null) && inf.ip.equals(hostname)) {
                   osver = new String(inf.os + " " + inf.osVer);
                   break;
               }
            }
          } else if (simHostInfo.containsKey(hostname)) {
            SimHostInfo inf = (SimHostInfo) simHostInfo.get(hostname);
            osver = new String(inf.os + " " + inf.osVer);
          }
      }

      return osver;
  }

  public HostStatus getHostStatus(String hostname, boolean exist) {
    // Returns the stored object itself, so changes made by the caller show up in the history. An
    // unknown host is logged at medium level and gives null.
    HostStatus host = hosts.getHostStatus(hostname);
    if(host == null){
      log.medium("DeployServerSim.getStatus: requested status on unknown host: " + hostname, "getHostStatus");
      return null;
    } else {
      return host;
    }
  }

  public void resetHostLastStatus() {
    // For each host, a status other than 0 becomes -1 and the progress becomes 0, and each host is
    // written back to the history. An empty history returns at once.
    if(hosts.size()== 0) return;

    HostStatus[] hostList = hosts.getHostList();
    for (int i=0; i<hostList.length; i++) {
      HostStatus host = hostList[i];

      // reset the last status
      if (host.getStatus() != 0)
        host.setStatus(-1);

      // reset the pogress bar
      host.setProgress(0);

      hosts.setHostStatus(host);
    }
  }


 public Status removeHost(String hostname) {
    // Removes the host from the status history only; simSysEnv, simSysId and the install records
    // keep it. The Status is built with 1 whether or not the host was known.
    hosts.remove(hostname);
    return new Status(1);
 }

  /// at a minimum the following info must exist:
  /// hostname, systemid
  /// environment, opsys

  //List of installed hosts
  public HashMap simSysId;

  //Map of SystemID to SystemEnvironment
  public HashMap simSysEnv;

  //Set of Available Packages
  public HashSet simPkg;

  //Set of Available Packages
  public HashSet simDeployPkg;

  //List of PackageSets
  public ArrayList simPkgSet;

  //Map of SystemID to DeployAction
  public HashMap simActionMap;

  //Map of SystemIDs to ArrayLists of Records of packages installed
  public HashMap simInstallRecordMap;

  //Hold Supplied Operating Systems
  public HashSet simOS;


  /**
   * Built by setupSimData; the packages, sets and sample environments all refer to these same
   * objects.
   */
  public OperatingSystem winOS;
  public OperatingSystem linuxOS;

  public InstallPackage jreWinPkg;
  public InstallPackage haWinPkg;
  public InstallPackage builderAmpWinPkg;

  public InstallPackage jreLinuxPkg;
  public InstallPackage haLinuxPkg;
  public InstallPackage builderAmpLinuxPkg;

  public DeployPackage jreWinDeployPkg;
  public DeployPackage haWinDeployPkg;
  public DeployPackage builderAmpWinDeployPkg;

  public DeployPackage jreLinuxDeployPkg;
  public DeployPackage haLinuxDeployPkg;
  public DeployPackage builderAmpLinuxDeployPkg;

  public PackageSet winCoreSet;
  public PackageSet winBuilderSet;

  public PackageSet linCoreSet;
  public PackageSet linBuilderSet;


  /**
   * Builds the per-instance catalogue and sample records. Each OS gets three install packages: one
   * with no dependency and two that depend on that first package's version. Each also gets
   * matching deploy packages, a core set of the first two packages and a set holding the third.
   * simSysEnv and simSysId start empty, and only simInstallRecordMap and simActionMap receive the
   * two sample systems.
   */
  private void setupSimData() {

    simSysId = new HashMap();
    simSysEnv = new HashMap();
    simPkg = new HashSet();
    simDeployPkg = new HashSet();
    simPkgSet = new ArrayList();
    simActionMap = new HashMap();
    simInstallRecordMap = new HashMap();
    simOS = new HashSet();

    winOS = new OperatingSystem("Windows_NT","IA-64",new Version(5,0,0,0));
    linuxOS =  new OperatingSystem("Linux","IA-64",new Version(2,4,2,0));
    simOS.add(winOS);
    simOS.add(linuxOS);

    //Build Dependencies
    PackageDependency noDep = new PackageDependency("",new Version(0,0,0,0));
    HashSet noDepSet = new HashSet();
    noDepSet.add(noDep);

    //Build various Parameters bags
    Parameters paramInstall = getParameters("name","install");
    Parameters paramRemove = getParameters("name","remove");
    Parameters paramUpdate = getParameters("name","update");

    //Windows packages and sets
    jreWinPkg = new InstallPackage("HPOVSAMJR",winOS,new Version(1,4,1,0),paramRemove,noDepSet,10000000L);
    jreWinDeployPkg = new DeployPackage("HPOVSAMJR",winOS,new Version(1,4,1,0),paramInstall, paramRemove, paramUpdate, noDepSet,10000000L, "junk.txt");
    // The dependency takes its version from the package object, so changing that package's version
    // moves the dependency with it.
    PackageDependency winDep = new PackageDependency("HPOVSAMJR",jreWinPkg.getVersion());
    HashSet winDepSet = new HashSet();
    winDepSet.add(winDep);
    haWinPkg = new InstallPackage("HPOVSAMHA",winOS,new Version(3,1,0,0),paramRemove,winDepSet,200000L);
    builderAmpWinPkg = new InstallPackage("HPOVSAMOR",winOS,new Version(3,1,0,1),paramRemove,winDepSet,200000L);

    haWinDeployPkg = new DeployPackage("HPOVSAMHA",winOS,new Version(3,1,0,0),paramInstall, paramRemove, paramUpdate, winDepSet,200000L, "junk.txt");
    builderAmpWinDeployPkg = new DeployPackage("HPOVSAMOR",winOS,new Version(3,1,0,1),paramInstall, paramRemove, paramUpdate, winDepSet,200000L, "junk.txt");

    HashSet tmpSet1 = new HashSet();
    tmpSet1.add(jreWinPkg);
    tmpSet1.add(haWinPkg);
    // The core set and the single-package set use the same ids on both operating systems, so a set
    // id alone does not tell the OS apart. getAvailablePackageSets goes by the OS of a set's
    // packages instead.
    winCoreSet = new PackageSet("ovsam_agent",tmpSet1);

    HashSet tmpSet2 = new HashSet();
    tmpSet2.add(builderAmpWinPkg);
    winBuilderSet = new PackageSet("HPOVSAMOR",tmpSet2);

    simPkgSet.add(winCoreSet);
    simPkgSet.add(winBuilderSet);

    //Linux Packages
    jreLinuxPkg = new InstallPackage("HPOVSAMJR",linuxOS,new Version(1,4,1,0),paramRemove,noDepSet,10000000L);
    jreLinuxDeployPkg = new DeployPackage("HPOVSAMJR",linuxOS,new Version(1,4,1,0),paramInstall, paramRemove,paramUpdate, noDepSet,10000000L, "junk.txt");
    PackageDependency linDep = new PackageDependency("HPOVSAMJR",jreLinuxPkg.getVersion());
    HashSet linDepSet = new HashSet();
    linDepSet.add(linDep);
    haLinuxPkg = new InstallPackage("HPOVSAMHA",linuxOS,new Version(3,1,0,0),paramRemove,linDepSet,200000L);
    builderAmpLinuxPkg = new InstallPackage("HPOVSAMOR",linuxOS,new Version(3,1,0,1),paramRemove,linDepSet,200000L);

    haLinuxDeployPkg = new DeployPackage("HPOVSAMHA",linuxOS,new Version(3,1,0,0),paramInstall, paramRemove, paramUpdate, linDepSet,200000L, "junk.txt");
    builderAmpLinuxDeployPkg = new DeployPackage("HPOVSAMOR",linuxOS,new Version(3,1,0,1),paramInstall, paramRemove, paramUpdate, linDepSet,200000L, "junk.txt");

    simPkg.add(jreWinPkg);
    simPkg.add(haWinPkg);
    simPkg.add(builderAmpWinPkg);
    simPkg.add(jreLinuxPkg);
    simPkg.add(haLinuxPkg);
    simPkg.add(builderAmpLinuxPkg);

    simDeployPkg.add(jreWinDeployPkg);
    simDeployPkg.add(haWinDeployPkg);
    simDeployPkg.add(builderAmpWinDeployPkg);
    simDeployPkg.add(jreLinuxDeployPkg);
    simDeployPkg.add(haLinuxDeployPkg);
    simDeployPkg.add(builderAmpLinuxDeployPkg);
    HashSet tmpSet3 = new HashSet();
    tmpSet3.add(jreLinuxPkg);
    tmpSet3.add(haLinuxPkg);
    linCoreSet = new PackageSet("ovsam_agent",tmpSet3);

    HashSet tmpSet4 = new HashSet();
    tmpSet4.add(builderAmpLinuxPkg);
    linBuilderSet = new PackageSet("HPOVSAMOR",tmpSet4);

    simPkgSet.add(linCoreSet);
    simPkgSet.add(linBuilderSet);

    //** SystemIDs
    byte[] ipadd = new byte[4];
    ipadd = IPUtil.parseIpAddress("192.168.1.1");
    SystemId sys1 = new SystemId(ipadd, "testhost1");

    ipadd = IPUtil.parseIpAddress("192.168.1.2");
    SystemId sys2 = new SystemId(ipadd, "testhost2");

    //** Login's
    Login login1 = new Login("user1", "pass1");
    Login login2 =  new Login("user2", "pass2");

    //** Local Environment to Enable Testing
    Set pkgSet1 = new HashSet();
    pkgSet1.add(jreLinuxPkg);
    pkgSet1.add(haLinuxPkg);

    Set pkgSet2 = new HashSet();
    pkgSet2.add(jreWinPkg);
    pkgSet2.add(haWinPkg);

    SystemEnvironment env1 = new SystemEnvironment(sys1,login1,linuxOS,pkgSet1,paramRemove);
    SystemEnvironment env2 = new SystemEnvironment(sys2,login2,winOS,pkgSet2,paramRemove);

    SimHostInfo newHost = new SimHostInfo("testhost1","192.168.1.1","3.1.0.0","user1","pass1","Linux","2.4.2","","");
    newHost = new SimHostInfo("testhost2","192.168.1.2","3.1.0.0","user2","pass2","Windows","5.0","","");

    //Setup DeployAction - can add in to populate installations
    ArrayList seq1 = new ArrayList();
    // seq1 and seq2 are each shared by the add-host and install actions of both sample systems.
    seq1.add(new PendingSequence());
    ArrayList seq2 = new ArrayList();
    seq2.add(new PendingSequence());
    seq2.add(new InstallSequence());

    DeployAction deployActionAdd1 = new DeployAction(sys1,"addhost",seq1);
    DeployAction deployActionInstall1 = new DeployAction(sys1,"install",seq2);
    HashMap simAct1 = new HashMap();
    simAct1.put("addhost",deployActionAdd1);
    simAct1.put("install",deployActionInstall1);
    simActionMap.put(sys1,simAct1);

    DeployAction deployActionAdd2 = new DeployAction(sys2,"addhost",seq1);
    DeployAction deployActionInstall2 = new DeployAction(sys2,"install",seq2);
    HashMap simAct2 = new HashMap();
    simAct2.put("addhost",deployActionAdd2);
    simAct2.put("install",deployActionInstall2);
    simActionMap.put(sys2,simAct2);

    //Setup dummy ActionResult to load local env
    Date now = new Date();
    // The result times are offsets of 100 to 600 seconds after setup, so each sample record has
    // its own start and stop.
    long nowL = now.getTime();
    Date now1 = new Date(nowL+100000L);
    Date now2 = new Date(nowL+200000L);
    Date now3 = new Date(nowL+300000L);
    Date now4 = new Date(nowL+400000L);
    Date now5 = new Date(nowL+500000L);
    Date now6 = new Date(nowL+600000L);

    boolean successful = true;
    boolean stillBusy = false;

    //ArrayList of Records
    Update installRec1 = new Update(jreLinuxPkg,"INSTALL",getParameters("name","remove"));
    List warnings = new ArrayList();
    warnings.add(new Warning("info","installing jre..",0));
    ActionResult result1 = new ActionResult(deployActionInstall1,successful,stillBusy,warnings,now1,now2);
    Update installRec2 = new Update(haLinuxPkg,"INSTALL",getParameters("name","remove"));
    warnings.clear();
    warnings.add(new Warning("info","installing hostagent..",0));
    warnings.add(new Warning("reboot","reboot required..",1));
    ActionResult result2 = new ActionResult(deployActionInstall2,successful,stillBusy,warnings,now3,now4);

    Record rec1 = new Record(installRec1,result1);
    Record rec2 = new Record(installRec2,result2);

    // The first sample system's history holds two records, one per package of its core set, and
    // getAgentInstallation returns this list as is.
    ArrayList simInstallRecords1 = new ArrayList();
    simInstallRecords1.add(rec1);
    simInstallRecords1.add(rec2);

    //Map for the Installation Records
    simInstallRecordMap.put(sys1,simInstallRecords1);

    //2nd host of ArrayList of Records
    installRec1 = new Update(jreWinPkg,"INSTALL",getParameters("name","remove"));
    warnings.clear();
    warnings.add(new Warning("info","installing jre..",0));
    result1 = new ActionResult(deployActionInstall1,successful,stillBusy,warnings,now3,now5);
    installRec2 = new Update(haWinPkg,"INSTALL",getParameters("name","remove"));
    warnings.clear();
    warnings.add(new Warning("info","installing hostagent..",0));
    warnings.add(new Warning("reboot","reboot required..",1));
    result2 = new ActionResult(deployActionInstall2,successful,stillBusy,warnings,now4,now6);

    rec1 = new Record(installRec1,result1);
    rec2 = new Record(installRec2,result2);

    ArrayList simInstallRecords2 = new ArrayList();
    simInstallRecords2.add(rec1);
    simInstallRecords2.add(rec2);

    //Map for the Installation Records
    simInstallRecordMap.put(sys2,simInstallRecords2);
  }

  public Parameters getParameters(String name, String value) {
    // Builds a new bag each call, holding the given pair plus hashutdown TRUE and installreboot
    // FALSE.
    Parameters params = new Parameters();

    params.set(name, value);
    params.set("hashutdown", "TRUE");
    params.set("installreboot", "FALSE");

    return params;

  }


  /**
   * Stage strings here are what simStepFail and addHost compare against. Their order is the order
   * in which DeployAction.next walks them, and START reads Pending only in this sequence.
   */
  static  class SimAddHostSequence extends Sequence {
    public static final String START = "Pending";
    public static final String NAME_VERIFY = "ValidateName";
    public static final String LOGIN_OS_VERIFY = "Verifying login and OS of Host system.";
    public static final String FINISH = "Successfully completed Host System authentication.";
    public static final String TYPE = "addhost";

    /**
     * A fixed-size list from Arrays.asList, built in each constructor, so every sequence object
     * has its own stage list.
     */
    public List STAGES;

    private final DeployServerSim owner;

    public SimAddHostSequence(DeployServerSim owner) {
      this.owner = owner;
      STAGES = Arrays.asList(
                              new Object[] {
                              START,
                              NAME_VERIFY,
                              LOGIN_OS_VERIFY,
                              FINISH
                             });
    }
    public String getType() {
      return TYPE;
    }
    public List getStages() {
      return STAGES;
    }
  }


  /**
   * Seven stages in run order. install applies the packages after INSTALL passes, and simStepFail
   * maps fail steps onto these stages.
   */
  static  class SimInstallSequence extends Sequence {
    public static final String START = "Starting Hostagent Install.";
    /**
     * Same text as AUTHENTICATE in the other sequences; simStepFail tells them apart by sequence
     * type first.
     */
    public static final String AUTHENTICATE = "Authenticating host";
    public static final String REQUIREMENTS = "Checking host system requirements";
    public static final String COPY = "Copy install packages to host";
    public static final String INSTALL = "Installing hostagent on host system.";
    public static final String VERIFY = "Verifying hostagent is running on host.";
    public static final String FINISH = "Successfully installed hostagent on host";
    public static final String TYPE = "install";

    public List STAGES;

    private final DeployServerSim owner;

    public SimInstallSequence(DeployServerSim owner) {
      this.owner = owner;
      STAGES = Arrays.asList(
                              new Object[] {
                              START,
                              AUTHENTICATE,
                              REQUIREMENTS,
                              COPY,
                              INSTALL,
                              VERIFY,
                              FINISH
                             });
    }
    public String getType() {
      return TYPE;
    }
    public List getStages() {
      return STAGES;
    }
  }

  /**
   * The uninstall stages. AUTHENTICATE and REQUIREMENTS share their text with SimUpdateSequence,
   * and simStepFail keeps them apart by checking the sequence type first.
   */
  static  class SimUninstallSequence extends Sequence {
    public static final String START = "Starting Hostagent Uninstall.";
    public static final String AUTHENTICATE = "Authenticating host";
    public static final String REQUIREMENTS = "Checking for previous hostagent installation";
    public static final String COPY = "Copy uninstall scripts to host";
    public static final String UNINSTALL = "Uninstalling hostagent on host system.";
    public static final String VERIFY = "Verifying hostagent is gone from host.";
    public static final String FINISH = "Successfully uninstalled hostagent on host system.";
    public static final String TYPE = "uninstall";

    public List STAGES;

    private final DeployServerSim owner;

    public SimUninstallSequence(DeployServerSim owner) {
      this.owner = owner;
      STAGES = Arrays.asList(
                              new Object[] {
                              START,
                              AUTHENTICATE,
                              REQUIREMENTS,
                              COPY,
                              UNINSTALL,
                              VERIFY,
                              FINISH
                             });
    }
    public String getType() {
      return TYPE;
    }
    public List getStages() {
      return STAGES;
    }
  }

  /**
   * Chosen when the task's UI mode is update. Its VERIFY text equals the install sequence's, and
   * install applies packages after its UPDATE stage passes.
   */
  static  class SimUpdateSequence extends Sequence {
    public static final String START = "Starting Hostagent Update.";
    public static final String AUTHENTICATE = "Authenticating host";
    public static final String REQUIREMENTS = "Checking for previous hostagent installation";
    public static final String COPY = "Copy update packages to host";
    public static final String UPDATE = "Updating hostagent packages on host system.";
    public static final String VERIFY = "Verifying hostagent is running on host.";
    public static final String FINISH = "Successfully updated hostagent on host system.";
    public static final String TYPE = "update";

    public List STAGES;

    private final DeployServerSim owner;

    public SimUpdateSequence(DeployServerSim owner) {
      this.owner = owner;
      STAGES = Arrays.asList(
                              new Object[] {
                              START,
                              AUTHENTICATE,
                              REQUIREMENTS,
                              COPY,
                              UPDATE,
                              VERIFY,
                              FINISH
                             });
    }
    public String getType() {
      return TYPE;
    }
    public List getStages() {
      return STAGES;
    }
  }


  /**
   * The shortest sequence, with no requirements or copy stage. handle runs it through the
   * uninstall worker for all three access-style topics.
   */
  static  class SimAccessSequence extends Sequence {
    public static final String START = "Starting Hostagent Update Access.";
    public static final String AUTHENTICATE = "Authenticating host";
    public static final String ACCESS = "Updating hostagent access from server";
    public static final String VERIFY = "Verifying hostagent is running on host.";
    public static final String FINISH = "Successfully updated hostagent access on host system.";
    public static final String TYPE = "access";

    public List STAGES;

    private final DeployServerSim owner;

    public SimAccessSequence(DeployServerSim owner) {
      this.owner = owner;
      STAGES = Arrays.asList(
                              new Object[] {
                              START,
                              AUTHENTICATE,
                              ACCESS,
                              VERIFY,
                              FINISH
                             });
    }
    public String getType() {
      return TYPE;
    }
    public List getStages() {
      return STAGES;
    }
  }

}
