package com.hp.sanmgr.cs.deploy.ui;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.phluid.Resource;
import com.hp.sanmgr.cs.cfg.framework.Configurable;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.DefaultConfiguration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.Property;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployAction;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.PackageSet;
import com.hp.sanmgr.cs.deploy.common.Parameters;
import com.hp.sanmgr.cs.deploy.common.Record;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.Warning;
import com.hp.sanmgr.cs.deploy.common.config.Handlers;
import com.hp.sanmgr.cs.deploy.common.config.Packages;
import com.hp.sanmgr.cs.deploy.common.messages.ActionResultMessage;
import com.hp.sanmgr.cs.deploy.common.messages.ConfigureAgent;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;
import com.hp.sanmgr.cs.deploy.common.messages.ErrorMessage;
import com.hp.sanmgr.cs.deploy.common.messages.SystemMessage;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.common.util.InstallPackageComparator;
import com.hp.sanmgr.cs.deploy.demo.DemoHostsInfo;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF;
import com.hp.sanmgr.cs.deploy.util.IPUtil;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides methods for communicating with DeployServer.
 */
public class DeployClient
    implements DeployClientIF
{
    /** DeployServer remote object. */
    private DeploymentIF server =  null;
    /** UI to notify of status changes. */
    private DeployUI ui = null;
    /** uiMode tells the DeployServer how to process request. */
    private String uiMode = "ANY";
    
    /** DeployClientlistener receives events notifying of status update.*/
    private DeployEventListener deployEventListener;
    
    /** DeployErrorListener receives events notifying of fatal server errors.*/
    private DeployErrorListener deployErrorListener;

    private DeployActionWatcher actionWatcher;

    /** lock guarding callbacks to the UI */
    final Object uiLock = new Object();

    /** handle to a logging facility*/
    private LoggerIF log;

    // caches package info per operating system
    private HashMap osPackageSets = new HashMap();
    private HashMap osPackagesAvailable = new HashMap();


    /**resource bundle object */
    public static final Resource res = new Resource("com.hp.sanmgr.cs.deploy.ui.resource.DeployClient");

    // Constants for use with getTableModel() method
    /** host config table constant */
    public static final String ALL_HOSTS = "ALL_HOSTS";
    /** host config table constant */
    public static final String ACTIVE_HOSTS = "ACTIVE_HOSTS";
    /** host config table constant */
    public static final String INACTIVE_HOSTS = "INACTIVE_HOSTS";
    /** host config table constants */
    public static final List HOST_TABLE_CONSTANTS = Arrays.asList(new Object[]{ALL_HOSTS, ACTIVE_HOSTS, INACTIVE_HOSTS});
    
    // Constants for AUTHORIZE PANEL combo box
    /** host config table constant with msu string convention */
    public static final String ADD_ACCESS_MSUID = "ADD_ACCESS_MSUID";
    /** host config table constant with domain convention */
    public static final String ADD_ACCESS_DOMAIN = "ADD_ACCESS_DOMAIN";
    /** host config table constant with IP convention */
    public static final String ADD_ACCESS_IP = "ADD_ACCESS_IP";


    /** constant for getPkgTableModel() method that tells DeployClient to get all packages for host.*/
    public static final String SHOW_PACKAGES_ALL = "ALL_PACKAGES";
    /** constant for getPkgTableModel() method that tells DeployClient to get installed packages for host.*/
    public static final String SHOW_PACKAGES_INSTALLED = "INSTALLED_PACKAGES";
    /** constant for getPkgTableModel() method that tells DeployClient to get AVAILABLE packages for host.*/
    public static final String SHOW_PACKAGES_AVAILABLE = "AVAILABLE_PACKAGES";
    /** constant for getPkgTableModel() method that tells DeployClient to get default packages for host.*/
    public static final String SHOW_PACKAGES_DEFAULTS = "DEFAULT_PACKAGES";
    /** list of valid constants */
    public static final List SHOW_PACKAGES_CONSTANTS =
        Arrays.asList(new Object[]{SHOW_PACKAGES_ALL, SHOW_PACKAGES_INSTALLED, SHOW_PACKAGES_AVAILABLE, SHOW_PACKAGES_DEFAULTS});

    /** id for hostagent 3.0 package */
    public static final String HPOVSAM_30_ID = "HPOVSAMHostAgt";

    /**
     * Constructor creates DeployClient with only reference to DeploymentIF.
     * Use this constructor if no UI support is needed (i.e. for non-GUI applications).
     * @param server DeploymentIF object reference.
     * @throws IllegalArgumentException if argument is null.
     */
    public DeployClient(DeploymentIF server)
        throws IllegalArgumentException
    {
        // This constructor sets no UI, no listeners and no action watcher. uiMode stays "ANY", and
        // uiProgressUpdate returns early because ui is null.
        if(!setServer(server))
            throw new IllegalArgumentException("DeploymentIF invalid.");
            
        log = DeployClientFactory.getLog();
        DeployClientFactory.getConfig();

    }
    
    /**
     * Returns true if demo is on.
     * @returns true if demo is on, false otherwise.
     */
    public boolean isDemoOn()
    {
        try {
            // A remote failure is printed and reported as demo off.
            return server.isDemoOn();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Constructor creates DeployClient with DeploymentIF, DeployUI and LocalEventServer
     * and UI mode String.
     * uiMode must not be null nor zero length.
     * @param server DeploymentIF object reference.
     * @param uiMode UI mode used by DeployServer when sending messages to hosts.
     * @param monitor DeployUI implementation is used for callbacks.
     * @param evtServer LocalEventServer reference.
     * @throws IllegalArgumentException if any argument is null.
     */
    public DeployClient(DeploymentIF server, String uiMode, DeployUI monitor, LocalEventServer evtServer)
        throws IllegalArgumentException
    {
        if((uiMode == null) || (uiMode.length() == 0))
            throw new IllegalArgumentException("uiMode invalid.");
        // uiMode is checked before anything else and prefixes every task string this client sends,
        // for example "ANY:AGENT_REMOVE".
        this.uiMode = uiMode;

        if(!setServer(server))
            throw new IllegalArgumentException("DeploymentIF invalid.");

        if(!setMonitor(monitor))
            throw new IllegalArgumentException("DeployUI invalid.");

        // setEventServer creates both listeners, so they are not null when they are started below.
        if(!setEventServer(evtServer))
            throw new IllegalArgumentException("LocalEventServer invalid.");

        long pollingPeriod = DeployClientFactory.getConfig().getWatcherPeriod();
        actionWatcher = new DeployActionWatcher(this, pollingPeriod);

        log = DeployClientFactory.getLog();
        DeployClientFactory.getConfig();

        // start the listeners
        deployEventListener.start();
        // The listeners start after the watcher and the log are assigned.
        deployErrorListener.start();
    }
    
    /**
     * Stops listeners operation.  Call this method to remove listeners.
     * Notifcations will no longer be given to monitor after this method is called.
     */
    public void shutdown()
    {
        // Stopped listeners are dropped so later calls find null. The watcher reference is dropped
        // too, and serverHandle then stops tracking hosts.
        log.heavy("TRACE: DeployClient::shutdown: was called.");
        if(deployEventListener != null)
            deployEventListener.stop();
        deployEventListener = null;
        
        if(deployErrorListener != null)
            deployErrorListener.stop();
        deployErrorListener = null;

        actionWatcher = null;
    }

    /**
     * Calls server.getSystemEnvironment() for the given HopstStatus object
     * and returns all installed packages.
     * @param host HostStatus test instance.
     * @return Set of PackageSet objects.  Empty set returned if server communication error.
     * @throws IllegalArgumentException if argument is null.
     */
    public Set getInstalledPackages(HostStatus host) throws IllegalArgumentException
    {
        if(host == null)
            throw new IllegalArgumentException("HostStatus param cannot be null.");

        Set installSet = new HashSet(0);
        SystemId sysId = getSystemId(host);
        if(!checkSysId(sysId, host, "getInstalledPackages"))
            return installSet;
        try {
            SystemEnvironment sysEnv = server.getSystemEnvironment(sysId);
            if(checkSysEnv(sysEnv, sysId, "getInstalledPackages"))
                installSet = sysEnv.getPackages();
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::getInstalledPackages: error while contacting server.");
        }
        log.heavy("TRACE: DeployClient::getInstalledPackages: returning "+installSet.size()+" packages.");
        DeployClientFactory._dumpPackages("getINSTALL", installSet);
        return installSet;
    }

    /**
     * Calls server.getAvailablePackages() for the given OperatingSystem object.
     * Caches available packages to cut down on server comm.
     * @param hostOS OperatingSystem test instance.
     * @return Set of InstallPackage objects.  Empty set returned if server communication error.
     * @throws IllegalArgumentException if null operatin system param.
     */
    public Set getAvailablePackages(OperatingSystem hostOS)
        throws IllegalArgumentException
    {
        if(hostOS == null)
            throw new IllegalArgumentException("Host O/S param cannot be null.");

        Set packages = null;
        // Available packages are cached per OperatingSystem by equals/hashCode. Entries are only
        // ever added, so the first successful answer for an OS is kept for the life of this
        // client.
        synchronized(osPackagesAvailable) {
            packages = (Set) osPackagesAvailable.get(hostOS);
        }
        if(packages != null) {
            log.heavy("TRACE: DeployClient::getAvailablePackages: returning "+packages.size()+" packages from cache");
            DeployClientFactory._dumpPackages("getAVAIL(cache)", packages);
            // A copy is returned so that callers such as getAvailableUpdates, which call removeAll
            // on the result, cannot change the cached set.
            return new HashSet(packages);
        }
        else
        {
            try {
                packages = server.getAvailablePackages(hostOS);
                // A null answer is not cached, so the next call asks the server again.
                if(packages != null) {
                    HashSet pkgCache = new HashSet(packages);
                    synchronized(osPackagesAvailable) {
                        osPackagesAvailable.put(hostOS, pkgCache);
                    }
                }
                else
                    log.medium("TRACE: DeployClient::getAvailablePackages: server.getAvailablePackages() "
                            + "returned null for: " + hostOS);
            }
            catch(RemoteException re) {
                log.major(re, "DeployClient::getAvailablePackages: error while contacting server.");
            }
        }
        // On a remote error or a null answer the caller gets an empty set, never null.
        if(packages == null)
            packages = new HashSet(0);
        log.heavy("TRACE: DeployClient::getAvailablePackages: returning "+packages.size()+" packages.");
        DeployClientFactory._dumpPackages("getAVAIL", packages);
        return packages;
    }


    /**
     * Returns the available packages for the operating system of the given host.
     * If the host's operating system is unknown it is looked up on the server.
     * @param host HostStatus test instance.
     * @return Set of InstallPackage objects.
     * @throws IllegalArgumentException if null parameter.
     */
    public Set getAvailablePackages(HostStatus host)
        throws IllegalArgumentException
    {
        if(host == null)
            throw new IllegalArgumentException("Host param cannot be null.");

        Set packages = null;
        OperatingSystem hostOs = host.getOperatingSystem();
        // An unknown or missing OS is looked up from the server environment. If that lookup fails,
        // hostOs stays UNKNOWN_OS and the packages for UNKNOWN_OS are returned.
        if(hostOs == null || OperatingSystem.UNKNOWN_OS.equals(hostOs)){
            hostOs = OperatingSystem.UNKNOWN_OS;
            SystemId sysId = getSystemId(host);
            if(checkSysId(sysId, host, "getAvailablePackages"))
            {
                try {
                    SystemEnvironment sysEnv = server.getSystemEnvironment(sysId);
                    if(checkSysEnv(sysEnv, sysId, "getAvailablePackages"))
                        hostOs = sysEnv.getOperatingSystem();
                }
                catch(RemoteException re) {
                    log.major(re, "DeployClient::getPackageUpdates: error while contacting server.");
                }
            }
        }
        packages = getAvailablePackages(hostOs);
        return packages;
    }

    /**
     * Calls server.getSystemEnvironment() and getAvailablePackages()
     * for the given HostStatus object and returns packages that are available for install
     * but are not currently installed on the host.
     * @param host HostStatus test instance.
     * @return Set of PackageSet objects.  Empty set returned if server communication error.
     * @throws IllegalArgumentException if argument is null.
     */
    public Set getAvailableUpdates(HostStatus host)
        throws IllegalArgumentException
    {
        if(host == null)
            throw new IllegalArgumentException("HostStatus param cannot be null.");
        Set installSet = new HashSet(0);
        Set availableSet = new HashSet(0);
        SystemId sysId = getSystemId(host);
        if(!checkSysId(sysId, host, "getAvailableUpdates"))
            return availableSet;
        try {
            SystemEnvironment sysEnv = server.getSystemEnvironment(sysId);
            if(checkSysEnv(sysEnv, sysId, "getAvailableUpdates"))
            {
                installSet = sysEnv.getPackages();
                availableSet = getAvailablePackages(sysEnv.getOperatingSystem());
                // The available set is a fresh copy, so removing the installed packages from it
                // leaves the cache untouched. Matching depends on equals between the server's
                // installed and available package objects.
                availableSet.removeAll(installSet);
            }
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::getPackageUpdates: error while contacting server.");
        }

        log.heavy("TRACE: DeployClient::getAvailableUpdates: returning "+availableSet.size()+" packages.");
        DeployClientFactory._dumpPackages("getUPDATES", availableSet);
        return availableSet;
    }

    /**
     * Returns the default package set for the given OperatingSystem's server configuration.
     * @param hostOS OperatingSystem test instance.
     * @return Set of InstallPackage objects.  Empty set returned if server communication error.
     * @throws IllegalArgumentException if null host os param.
     */
    public Set getDefaultPackages(OperatingSystem hostOS)
        throws IllegalArgumentException
    {
        if(hostOS == null)
            throw new IllegalArgumentException("Host O/S param cannot be null.");

        Set defaultPackages = new HashSet(0);
        try {
            Descriptor desc = Packages.getPackageDescriptor(hostOS, false);
            Configuration config = ((Configurable)server).getConfiguration(desc);
            log.heavy("TRACE: DeployClient::getDefaultPackages: retrieved Default Package config from server: "+config);
            defaultPackages = Packages.getPackages(config);
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::getDefaultPackages: error while getting server configuration.");
        }
        log.heavy("TRACE: DeployClient::getDefaultPackages: returning "+defaultPackages.size()+" packages.");
        DeployClientFactory._dumpPackages("getDEFAULTS", defaultPackages);
        return defaultPackages;
    }

    /**
     * Sets the DeployServer's default packages for the given OperatingSystem test instance.
     * @param hostOS OperatingSystem test instance.
     * @param installPackages Set of package objects to set for use as default.
     * @return true if successful, false otherwise.
     * @throws IllegalArgumentException if deafult params are null.
     */
    public boolean setDefaultPackages(OperatingSystem hostOS, Set installPackages)
        throws IllegalArgumentException
    {
        if(hostOS == null)
            throw new IllegalArgumentException("Host O/S param cannot be null.");
        if(installPackages == null)
            throw new IllegalArgumentException("Install Packages param cannot be null.");
        // The server configuration takes plain InstallPackages, so PackageSets are flattened into
        // their members first. Entries of any other type are dropped.
        installPackages = unpackPackageSets(installPackages);
        boolean successful = false;

        try {
            Configuration config = Packages.getPackageConfig(hostOS, installPackages, false);
            successful = ((Configurable)server).setConfiguration(config);
            if(successful)
                log.heavy("TRACE: DeployClient::setDefaultPackages: successfully set Default Package config for "
                        +hostOS+" with "+installPackages.size()+" packages");
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::setDefaultPackages: error while setting config on server.");
        }
        return successful;
    }

    /**
     * return a list of the Packge that is both default
     * and avialable for use
     *
     */
    public Set getAvailableDefaults(OperatingSystem hostOs)
    {
        if(hostOs == null)
            throw new IllegalArgumentException("Host O/S param cannot be null.");

        Set defaultPkgs = getDefaultPackages(hostOs);
        Set availablePkgs = getAvailablePackages(hostOs);
        Set availableDefaults = new HashSet();
        Iterator j = defaultPkgs.iterator();
        while(j.hasNext())
        {
            InstallPackage jpkg = (InstallPackage)j.next();
            if(jpkg == null) continue;
            InstallPackageComparator jipc = new InstallPackageComparator(jpkg);
            // Membership is decided by InstallPackageComparator, not by Set.contains, so a default
            // counts as available when the comparator finds a match. Null defaults are skipped.
            if(jipc.inCollection(availablePkgs))
            {
                availableDefaults.add(jpkg);
            }
        }
        log.heavy("TRACE: DeployClient::getAvailableDefaults: returning "+availableDefaults.size()+
                " packages.");
        return availableDefaults;
    }

    /**
     * Returns a set of Virtual PackageSet objects read from server.
     * @param hostOS OperatingSystem describes which package version is used.
     * @return Set of PackageSet objects for the given OperatingSystem.
     * @throws IllegalArgumentException if OperatingSystem parameter is null.
     */
    public Set getServerPackageSets(OperatingSystem hostOS)
    {
        if(hostOS == null)
            throw new IllegalArgumentException("Host O/S param cannot be null.");

        Set packageSets = null;
        // Package sets are cached per OS like available packages. A hit returns a copy, and a null
        // server answer is not cached.
        synchronized(osPackageSets) {
            packageSets = (Set) osPackageSets.get(hostOS);
        }
        if(packageSets != null) {
            log.heavy("TRACE: DeployClient::getServerPackageSets: returning "+packageSets.size()
                        +" packages sets from cache");
            return new HashSet(packageSets);
        }

        try {
            packageSets = server.getAvailablePackageSets(hostOS);
            if(packageSets != null) {
                synchronized(osPackageSets) {
                    osPackageSets.put(hostOS, packageSets);
                }
            }
            else
                log.medium("TRACE: DeployClient::getServerPackageSets: server.getAvailablePackageSets() "
                        + "returned null for: " + hostOS);
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::getAvailablePackages: error while contacting server.");
        }
        if(packageSets == null)
            packageSets = new HashSet(0);
        log.heavy("TRACE: DeployClient::getServerPackageSets: returning "+packageSets.size()+" package sets.");
        return packageSets;
    }
    
    /**
     * Sets packages to install and/or remove on systems.
     * Hosts without package changes get the default packages.
     * @param hosts array of HostStatus objects.
     * @return true if successful delivery, false otherwise.
     */
    public boolean updateInstallPackages(HostStatus[] hosts)
    {
        return updateInstallPackages(hosts, true);
    }
    
    /**
     * Sets packages to install and/or remove on systems.
     * @param hosts array of HostStatus objects.
     * @param useDefaults if true and hosts package list is empty uses DEFAULTS as INSTALL list
     * @return true if successful delivery, false otherwise.
     */
    public boolean updateInstallPackages(HostStatus[] hosts, boolean useDefaults)
    {
        if ((hosts == null) || (hosts.length == 0)) {
            log.medium("TRACE: DeployClient::updateInstallPackages: hosts list was empty or null.");
            return false;
        }

        // loop over hosts
        boolean successful = false;
        for (int i = 0; i < hosts.length; i++) {

            HostStatus host = hosts[i];
            // The flag is reset for every host, so the method returns the outcome for the last
            // host only. Earlier hosts that failed are reported to the UI through
            // reportConnectionFail but do not affect the return value.
            successful = false;

            Map pkgConfigMap = host.getPkgConfigMap();

            // install packages
            Set virtualSets = getServerPackageSets(host.getOperatingSystem());
            Set defaultPackages = getDefaultPackages(host.getOperatingSystem());
            Set availPkgs = getAvailablePackages(host.getOperatingSystem());
            Set installedPkgs = getInstalledPackages(host);
            DeployClientFactory.verifyDefaultsPkgsAreSelected(host, installedPkgs, availPkgs, defaultPackages, virtualSets, uiMode);
            Set packagesToAdd = host.getPackagesToAdd();
            log.heavy("TRACE: DeployClient::updateInstallPackages: Host: "+host.getHostName()+" has "+packagesToAdd.size()+" for INSTALL.");
            // Defaults are installed only when useDefaults is set and the host has nothing queued
            // to add and nothing queued to remove. Queued removals alone suppress the defaults.
            if(useDefaults && (host.getPackagesToAdd().size() == 0) && (host.getPackagesToRemove().size() == 0))
            {
                log.medium("TRACE: DeployClient::updateInstallPackages: Host has no packages, setting " +
                        "DEFAULTS for: "+host);
                packagesToAdd = getDefaultPackages(host.getOperatingSystem());
            }
            Set availPkgsOS = getAvailablePackages(host.getOperatingSystem());
            DeployClientFactory._dumpPackages("INSTALL", packagesToAdd);
            List installations = DeployClientFactory.createInstallationList(packagesToAdd, pkgConfigMap, availPkgsOS, "INSTALL");

            // remove packages
            Set packagesToRemove = host.getPackagesToRemove();
            log.heavy("TRACE: DeployClient::updateInstallPackages: Host: "+host.getHostName()+" has "+packagesToRemove.size()
                    +" for UNINSTALL.");
            DeployClientFactory._dumpPackages("UNINSTALL", packagesToRemove);
            // Removals are appended after installations, and both are sent to the host in one
            // UpdateInstallation message.
            installations.addAll(DeployClientFactory.createInstallationList(packagesToRemove, pkgConfigMap, availPkgsOS, "REMOVE"));
            // send update
            try {
                SystemId sysId = getSystemId(host);
                // A host without a SystemId or server environment is skipped with a log entry
                // only. It does not reach reportConnectionFail, and successful stays false for it.
                if(!checkSysId(sysId, host, "updateInstallPackages"))
                    continue;
                SystemEnvironment sysEnv = server.getSystemEnvironment(sysId);
                if(!checkSysEnv(sysEnv, sysId, "updateInstallPackages"))
                    continue;
                // The task string is uiMode joined to the operation with ':'. With the default
                // uiMode this gives "ANY:AGENT_INSTALL".
                UpdateInstallation msg = new UpdateInstallation(sysEnv, 72057594037927936L, uiMode + ":" + 
                        "AGENT_INSTALL");

                for (Iterator it = installations.iterator(); it.hasNext();) {
                    msg.addUpdate((Update)it.next());
                }
                log.medium("TRACE: DeployClient::updateInstallPackages: updating packages for host: " + sysId);
                successful = serverHandle(msg);
            }
            catch(RemoteException re) {
                log.major(re, "DeployClient::updateInstallPackages: error while contacting server.");
            }
            if(!successful) {
                reportConnectionFail(host);
            }
        } // end loop over hosts
        // The result refers only to the last host in the array.
        return successful;
    }

    /**
     * Sends uninstall command to the server for given systems.
     * @param hosts array of HostStatus objects.
     * @return true if successful delivery, false otherwise.
     */
    public boolean uninstallHostAgent(HostStatus[] hosts)
    {
        if ((hosts == null) || (hosts.length == 0)) {
            log.medium("TRACE: DeployClient::uninstallHostAgent: hosts list was empty or null.");
            return false;
        }

        // loop over hosts
        boolean successful = false;
        for (int i = 0; i < hosts.length; i++) {

            HostStatus host = hosts[i];
            successful = false;
            try {
                SystemId sysId = getSystemId(host);
                if(!checkSysId(sysId, host, "uninstallHostAgent"))
                    continue;
                SystemEnvironment sysEnv = server.getSystemEnvironment(sysId);
                if(!checkSysEnv(sysEnv, sysId, "uninstallHostAgent"))
                    continue;
                Map pkgConfigMap = host.getPkgConfigMap();
                Set packages = sysEnv.getPackages();
                // An empty or null package list is logged but not treated as an error. The REMOVE
                // message is still sent.
                if(packages == null || packages.size() == 0)
                    log.medium("TRACE: DeployClient::uninstallHostAgent: no packages installed on host: " + sysId);
                Set availPkgsOS = getAvailablePackages(host.getOperatingSystem());
                List uninstallList = DeployClientFactory.createInstallationList
                                          (packages, pkgConfigMap, availPkgsOS, "REMOVE");
                // Everything the server lists as installed on the host is queued for REMOVE, not
                // just the agent package.
                UpdateInstallation msg = new UpdateInstallation(sysEnv, 288230376151711744L, uiMode + ":" + 
                        "AGENT_REMOVE");

                for (Iterator it = uninstallList.iterator(); it.hasNext();) {
                    msg.addUpdate((Update)it.next());
                }
                log.medium("TRACE: DeployClient::uninstallHostAgent: uninstall framework for host: " + sysId);
                successful = serverHandle(msg);
            }
            catch(RemoteException re) {
                log.major(re, "DeployClient::uninstallHostAgent: error while contacting server.");
            }
            if(!successful) {
                reportConnectionFail(host);
            }
        } // end loop over hosts
        return successful;
    }

    /**
     * Sends authenticate command to the server for given systems.
     * @param hosts array of HostStatus objects.
     * @return true if successful delivery, false otherwise.
     */
    public boolean authenticateHosts(HostStatus[] hosts)
    {
        if ((hosts == null) || (hosts.length == 0)) {
            log.medium("TRACE: DeployClient::authenticateHosts: hosts list was empty or null.");
            return false;
        }

        // loop over hosts
        boolean successful = false;
        for (int i = 0; i < hosts.length; i++) {

            HostStatus host = hosts[i];
            successful = false;
            SystemId sysId = getSystemId(host);
            if(!checkSysId(sysId, host, "authenticateHosts"))
                continue;

            // build system environment
            Login login = new Login(host.getLogin(), host.getPassword());
            // The environment is built locally from the id and the entered login rather than
            // fetched from the server. A newly created object is never null, so the check that
            // follows always passes.
            SystemEnvironment sysEnv = new SystemEnvironment(sysId, login);
            if(!checkSysEnv(sysEnv, sysId, "authenticateHosts"))
                continue;

            // check for an alt ip
            String altIP = host.getAltIP();
            // The alternate address is used only when IPUtil accepts it as an IP number. Anything
            // else is silently ignored and the default address applies.
            if((altIP != null) && IPUtil.isIpNumber(altIP))
                sysEnv.getProperties().set("CommIP", altIP);

            // send authenticate message
            SystemMessage msg = new SystemMessage(4503599627370496L, uiMode + ":" + 
                    "SYSTEM_ID", sysEnv);
            log.heavy("TRACE: DeployClient::authenticateHosts: authenticate for host: "+sysId);
            successful = serverHandle(msg);
            if(!successful)
                reportConnectionFail(host);
        } // end loop over hosts
        return successful;
    }

    /**
     * Sends assume ownership command to the server for given systems.
     * @param hosts array of HostStatus objects.
     * @return true if successful delivery, false otherwise.
     */
    public boolean assumeHostOwnership(HostStatus[] hosts)
    {
        if ((hosts == null) || (hosts.length == 0)) {
            log.medium("TRACE: DeployClient::assumeHostOwnership: hosts list was empty or null.");
            return false;
        }

        // loop over hosts
        boolean successful = false;
        for (int i = 0; i < hosts.length; i++) {

            HostStatus host = hosts[i];
            successful = false;
            SystemId sysId = getSystemId(host);
            if(!checkSysId(sysId, host, "assumeHostOwnership"))
                continue;
            try {
                SystemEnvironment sysEnv = server.getSystemEnvironment(sysId);
                if(!checkSysEnv(sysEnv, sysId, "assumeHostOwnership"))
                    continue;
                ConfigureAgent configMsg = new ConfigureAgent(sysEnv, 1152921504606846976L, uiMode + ":" + 
                        "AGENT_ACCESS");
                log.light("TRACE: DeployClient::assumeHostOwnership: assuming ownership of host: "+sysId);
                successful = serverHandle(configMsg);
            }
            catch(RemoteException re) {
                log.major(re, "DeployClient::assumeHostOwnership: error while contacting server.");
            }
            if(!successful)
                reportConnectionFail(host);
        } // end loop over hosts
        return successful;
    }

    /**
     * Changes HPOvSAM HostAgent configuration for the given list of hosts.
     * @param hosts array of HostStatus objects.
     * @param updateMode is the hostagent configuration parameter to change.
     * @return true if successful delivery, false otherwise.
     */
    public boolean updateHostAgentAccess(HostStatus[] hosts, String updateMode)
    {
        if ((hosts == null) || (hosts.length == 0)) {
            log.medium("TRACE: DeployClient::updateHostAgentAccess: hosts list was empty or null.");
            return false;
        }

        // loop over hosts
        boolean successful = false;
        for (int i = 0; i < hosts.length; i++) {

            HostStatus host = hosts[i];
            successful = false;

            SystemId sysId = getSystemId(host);
            if(!checkSysId(sysId, host, "updateHostAgentAccess"))
                continue;
            try {
                SystemEnvironment sysEnv = server.getSystemEnvironment(sysId);
                if(!checkSysEnv(sysEnv, sysId, "updateHostAgentAccess"))
                    continue;
                ConfigureAgent configMsg = null;
                // updateMode must not be null, because equals is called on it. Any value other
                // than ADD_ACCESS_IP or ADD_ACCESS_DOMAIN falls through to the last branch,
                // including ADD_ACCESS_MSUID.
                if(updateMode.equals(ADD_ACCESS_IP)) {
                    configMsg = new ConfigureAgent(sysEnv, 4611686018427387904L, uiMode + ":" + 
                            "AGENT_ACCESS");
                }
                else if(updateMode.equals(ADD_ACCESS_DOMAIN)) {
                    configMsg = new ConfigureAgent(sysEnv, 2305843009213693952L, uiMode + ":" + 
                            "AGENT_ACCESS");
                }
                else {
                    // This is the same topic that assumeHostOwnership and changeAltIp send.
                    configMsg = new ConfigureAgent(sysEnv, 1152921504606846976L, uiMode + ":" + 
                            "AGENT_ACCESS");
                }
                log.medium("TRACE: DeployClient::updateHostAgentAccess: updating access for host: "+sysId);
                successful = serverHandle(configMsg);
            }
            catch(RemoteException re) {
                log.major(re, "DeployClient::updateHostAgentAccess: error while contacting server.");
            }
            if(!successful)
                reportConnectionFail(host);
        } // end loop over hosts
        return successful;
    }

    /**
     * Cancels the current actions for the given hosts.
     * @param hosts array of HostStatus objects.
     * @return true if successful operation, false otherwise.
     */
    public boolean cancelAction(HostStatus[] hosts)
    {
        boolean successful = false;
        if ((hosts == null) || (hosts.length == 0)) {
            log.medium("TRACE: DeployClient::cancelAction: hosts list was empty or null.");
            return false;
        }

        // verify host array and create list of actions
        try {
            // All cancellations go to the server in a single call. Hosts with no SystemId or no
            // current action are left out, and the list may be empty when it is sent.
            ArrayList actionsToCancel = new ArrayList(hosts.length);
            Set allActions = server.getActions();
            for (int i = 0; i < hosts.length; i++) {
                SystemId sysId = getSystemId(hosts[i]);
                if(!checkSysId(sysId, hosts[i], "cancelAction"))
                    continue;

                DeployAction action = matchHostToAction(sysId, allActions);
                if(action != null)
                {
                    actionsToCancel.add(action);
                    log.light("TRACE: DeployClient::cancelAction: cancelling current " +
                            "action for host: "+sysId);
                }
                else
                    log.medium("TRACE: DeployClient::cancelAction: no action found for host: "+sysId);
            }
            // The result is the server's answer for the whole batch, not a per-host result.
            successful = server.cancelActions(actionsToCancel);
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::cancelAction: error while contacting server.");
        }
        return successful;
    }

    /**
     * Deletes the host from the server config.  Does not uninstall the agent.
     * @param host HostStatus object.
     * @return true if successful delivery, false otherwise.
     */
    public boolean deleteHost(HostStatus host)
    {
        boolean successful = false;
        SystemId sysId = getSystemId(host);
        if(!checkSysId(sysId, host, "deleteHost"))
            return false;
        try {
            log.light("TRACE: DeployClient::deleteHost: deleting from DeployServer host: "+sysId );
            successful = server.removeSystem(sysId);
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::deleteHost: error while contacting server.");
        }
        return successful;
    }

    /**
     * Sends authenticate command to server.  HostStatus argument must have
     * valid user name and password.  The new login and password is then set
     * on the server and used for all transactions with agent for this host.
     * @param host HostStatus test instance.
     * @return true if successful delivery, false otherwise.
     * @throws IllegalArgumentException if user name or password is null.
     */
    public boolean changePassword(HostStatus host)
        throws IllegalArgumentException
    {
        if((host == null) || !host.isLoginSet() || !host.isPasswordSet())
            throw new IllegalArgumentException("HostStatus param must have username and password set: "+host);
        log.light("TRACE: DeployClient::changePassword: changing password for host: "+host.getHostName());
        // The outcome of authenticateHosts is returned. A delivery failure also reaches the UI
        // through reportConnectionFail.
        return authenticateHosts(new HostStatus[]{host});
    }


    /**
     * Sends changeAltIP command the HPOvSAM HostAgent.
     * HostStatus argument must have valid IP set.
     * The new IP is stored as the CommIP property.
     * The hostagent's ip is then set via this CommIP property.
     * @param host HostStatus test instance.
     * @return true if successful delivery, false otherwise.
     * @throws IllegalArgumentException if IP value is null.
     */
    public boolean changeAltIp(HostStatus host)
    throws IllegalArgumentException
    {
        boolean successful = false;
        if((host == null) || !host.isAltIpSet())
            throw new IllegalArgumentException("HostStatus param must have AltIp set: "+host);
        // The stored id is read before getSystemId runs, because getSystemId rewrites the host's
        // SystemId from the AltIP when one parses. oldId therefore names the record the server
        // holds now, and sysId names the one it should hold afterwards.
        SystemId oldId = host.getSystemId();
        SystemId sysId = getSystemId(host);
        if(!checkSysId(sysId, host, "changeAltIp"))
            return false;
        SystemEnvironment sysEnv = null;
        try {
            // The environment is fetched under the old id. The new id may not exist on the server
            // yet.
            sysEnv = server.getSystemEnvironment(oldId);
            if(!checkSysEnv(sysEnv, sysId, "changeAltIp"))
                return false;
            Parameters params = new Parameters(sysEnv.getProperties());
            params.set("CommIP", host.getAltIP());
            sysEnv.setProperties(params);
            // When the AltIP changes the id, the environment is re-keyed and the old system is
            // removed after the new environment is stored. Afterwards the server holds only the
            // new key. When the ids are equal, the existing record is just overwritten with the
            // new CommIP.
            if(!oldId.equals(sysId))
                sysEnv.setId(sysId);
            server.setSystemEnvironment(sysEnv);
            if(!oldId.equals(sysId))
                server.removeSystem(oldId);
            ConfigureAgent configMsg = new ConfigureAgent(sysEnv, 1152921504606846976L, uiMode + ":" + 
                    "AGENT_ACCESS");
            log.light("TRACE: DeployClient::changeAltIp: changing AltIp for host: "+sysId);
            successful = serverHandle(configMsg);

        } catch (IllegalArgumentException iae) {
            log.major(iae, "DeployClient::changeAltIp: server didn't like something about SystemEnv: "+sysEnv);
        } catch (RemoteException re) {
            log.major(re, "DeployClient::changeAltIp: error while contacting server.");
        }
        return successful;
    }

    // UI event types
    private final int HOST_UPDATE = 1;
    /**
     * The event type values are distinct: 1, 16, 32, 256 and 4096. The -1 returned by
     * getUIEventType for an unknown message matches none of them.
     */
    private final int HOST_PASSED = 1<<4;
    private final int HOST_FAILED = 1<<5;
    private final int DELETE_HOST = 1<<8;
    private final int FATAL_ERROR = 1<<12;
    
    /**
     * This method carries out callbacks received from server
     * by updating information in the HostStatus object referenced in DeployMessage.
     * @param message DeployMessage passed in the callback.
     */
    public void uiProgressUpdate(DeployMessage message)
    {
        if(message == null) {
            log.major("DeployClient::uiProgressUpdate: Message parameter cannot be null.");
            return;
        }
        if(ui == null) {
            log.minor("DeployClient::uiProgressUpdate: UI callback reference is null.");
            return;
        }

        log.heavy("TRACE: DeployClient::uiProgressUpdate: client got message: "+message.getMessage());

        DeployEvent deployEvent = null;
        int eventType = getUIEventType(message);
        switch(eventType) {
            case HOST_UPDATE:
                deployEvent = buildUIUpdateEvent(message);break;
            case HOST_PASSED:
                deployEvent = buildUIPassEvent(message);break;
            case HOST_FAILED:
                deployEvent = buildUIFailEvent(message);break;
            case DELETE_HOST:
                deployEvent = buildUIDeleteEvent(message);break;
            case FATAL_ERROR:
                deployEvent = buildUIErrorEvent(message);break;
            default:
                log.major("DeployClient::uiProgressUpdate: Unhandled message!! got unexpected message topic!! Topic: "
                        +message.getTopic()+" Message: "+message.getMessage());
                return;
        }

        if(deployEvent == null) {
            log.major("DeployClient::uiProgressUpdate: after processing... DeployEvent object was null.");
            return;
        }
        
        // NOTE:  The events built above normally carry the associated
        // HostStatus object as payload; only those are passed on to the ui.
        Object payload = deployEvent.getPayload();
        // The builders never return null for a mismatched message type. They return an empty
        // DeployEvent with no payload, and this check is what filters those out. Only events
        // carrying a HostStatus reach the UI.
        if((payload != null) && (payload instanceof HostStatus))
        {
            HostStatus host = (HostStatus) payload;
            host.update(deployEvent.getStatus(), deployEvent.getMessage(), deployEvent.getProgress());
            host.setStatusDate(new java.util.Date(deployEvent.getTime()));
            host.setWarningsList(deployEvent.getWarnings());
            // Each received event runs on its own thread (see receiveEvent), so UI callbacks from
            // concurrent events are serialised on uiLock. The order between events is not fixed.
            synchronized(uiLock)
            {
                ui.uiProgressUpdate(host, host.getProgress(), host.getProcessStep(),	
                        host.getStatus(), deployEvent.getHint(), deployEvent.getID(),
                        deployEvent.getAction());
                log.heavy("TRACE: DeployClient::uiProgressUpdate: after processing..."
                        + " updating the UI with:Host="+host.getHostName()+" ["+host.getIP()+"]"
                        + " Progress="+host.getProgress()+" Process Step="+host.getProcessStep());
            }
        }
        else
        {
            log.major("DeployClient::uiProgressUpdate: after processing..."
                    + " DeployEvent did not have associated HostStatus object.");
        }
    }

    /**
     * This method carries out callbacks received from server
     * when a fatal error occurs.
     * @param message DeployMessage passed in the callback.
     */
    public void uiFatalServerErrorUpdate(ErrorMessage message)
    {
        if(message == null) {
            log.major("DeployClient::uiFatalServerErrorUpdate: Message parameter cannot be null.");
            return;
        }

        uiProgressUpdate(message);
    }

    private int getUIEventType(DeployMessage message)
    {
        int eventType = -1;
        // ErrorMessage is tested first, so an error message is always routed to FATAL_ERROR
        // whatever bits its topic carries.
        if(message instanceof ErrorMessage)
            eventType = FATAL_ERROR;
        else if((message.getTopic() & 0xffff0000L) != 0L)
        {
            // Any topic with a bit inside 0xffff0000 must arrive as an ActionResultMessage. Any
            // other type is logged here and eventType stays -1, so uiProgressUpdate drops the
            // message in its default branch.
            try {
                ActionResultMessage resultMsg = (ActionResultMessage)message;
                ActionResult result = resultMsg.getResult();
                if(result.inProgress())
                    eventType = HOST_UPDATE;
                else
                    eventType = result.isSuccessful() ? HOST_PASSED : HOST_FAILED;
            }
            catch(ClassCastException cce) {
                log.major(cce, "DeployClient::getUIEventType: Unhandled message!! Topic was SEQUENCE but did not get"
                   + " ActionResultMessage: " + message);
            }
        }
        else if(message.getTopic() == 17179869184L)
            eventType = DELETE_HOST;

        return eventType;
    }

    private DeployEvent buildUIUpdateEvent(DeployMessage message)
    {
        DeployEvent deployEvent = new DeployEvent();


        if(!(message instanceof ActionResultMessage))
        {
            log.major("DeployClient::buildUIAddHostEvent: Unhandled message!!"
                    +" Received a message type other than ActionResultMessage: "+message);
            return deployEvent;
        }

        // local vars;
        ActionResultMessage resultMsg = (ActionResultMessage)message;
        ActionResult result = resultMsg.getResult();
        DeployAction action = result.getAction();
        HostStatus host = buildUIHostStatus(resultMsg);
        // event vars
        int eventId = -1;
        int status = -1;
        int progress = 0;
        java.util.Date statusTime = null;
        String repairHint = "";
        String statusMsg = "";
        String actionName = result.getTask();
        // private vars
        int progressMsgType = 0;
        boolean isAuthenticate = false;

        Sequence seq = action.getCurrentSequence();
        // A sequence still in the "Pending" stage reports status 11. Any other stage of a running
        // action reports 8.
        status = seq.getStageName().equals("Pending") ? 11 : 8;
        // Authentication is recognised by the task name. authenticateHosts sends its task as
        // uiMode + ":SYSTEM_ID", so with uiMode "ANY" the task is "ANY:SYSTEM_ID" and matches.
        isAuthenticate = (result.getTask().indexOf("SYSTEM_ID") >= 0);
        eventId = isAuthenticate ? 1 : 6;
        // The fraction complete is scaled to a percentage and truncated, not rounded. For example,
        // 0.456 becomes 45 and 0.999 becomes 99.
        progress = (int) (action.getPercentComplete() * 100.0);
        statusTime = result.getStartTime();
        statusMsg = DeployClientFactory.getProgressMessage(action, progressMsgType);
        List warnings = result.getWarnings();
        String warnType = "";
        if(warnings != null && warnings.size() > 0)
            warnType = ((Warning)warnings.get(warnings.size()-1)).getType();
        repairHint = RepairHint.getRepairHintKey(action.getName(), seq.getStageName(), warnType);

        deployEvent.setStatus(status);
        deployEvent.setID(eventId);
        deployEvent.setProgress(progress);
        deployEvent.setMessage(statusMsg);
        deployEvent.setAction(actionName);
        deployEvent.setHint(repairHint);
        deployEvent.setTime(statusTime.getTime());
        deployEvent.setWarnings(warnings);
        deployEvent.setPayload(host);

        return deployEvent;
    }

    private DeployEvent buildUIPassEvent(DeployMessage message)
    {
        DeployEvent deployEvent = new DeployEvent();

        if(!(message instanceof ActionResultMessage))
        {
            log.major("DeployClient::buildUIPassEvent: Unhandled message!!"
                    +" Received a message type other than ActionResultMessage: "+message);
            return deployEvent;
        }

        // local vars;
        ActionResultMessage resultMsg = (ActionResultMessage)message;
        ActionResult result = resultMsg.getResult();
        DeployAction action = result.getAction();
        HostStatus host = buildUIHostStatus(resultMsg);
        boolean isSupportedOS = isSupportedOS(host.getOperatingSystem());
        // A finished action stops being watched. serverHandle added the host when the request was
        // sent. actionWatcher exists only with the four-argument constructor, and that is also the
        // only constructor that sets ui, which uiProgressUpdate requires before reaching this
        // builder.
        unwatchHost(resultMsg.getSystem());
        // event vars
        int eventId = -1;
        int status = -1;
        int progress = 0;
        java.util.Date statusTime = null;
        String repairHint = "";
        String statusMsg = "";
        String actionName = result.getTask();
        // private vars
        int progressMsgType = 0;
        boolean isAuthenticate = (result.getTask().indexOf("SYSTEM_ID") >= 0);

        // A successful action on an OS with no available packages is still reported as status 3,
        // event id 7 and message type 5, not as a plain pass.
        if(isSupportedOS) {
            status = 1;
            eventId = isAuthenticate ? 5 : 10;
            progressMsgType = 1;
        } else {
            status = 3;
            eventId = 7;
            progressMsgType = 5;
        }

        progress = 100;
        statusTime = getResultStopTime(result);
        statusMsg = DeployClientFactory.getProgressMessage(action, progressMsgType);
        List warnings = result.getWarnings();
        String warnType = "";
        if(warnings != null && warnings.size() > 0)
            warnType = ((Warning)warnings.get(warnings.size()-1)).getType();
        repairHint = RepairHint.getRepairHintKey(action.getName()
            , action.getCurrentSequence().getStageName(), warnType);

        deployEvent.setStatus(status);
        deployEvent.setID(eventId);
        deployEvent.setProgress(progress);
        deployEvent.setMessage(statusMsg);
        deployEvent.setAction(actionName);
        deployEvent.setHint(repairHint);
        deployEvent.setTime(statusTime.getTime());
        deployEvent.setWarnings(warnings);
        host.setIsSupportedOS(isSupportedOS);
        deployEvent.setPayload(host);
        
        return deployEvent;
    }

    private DeployEvent buildUIFailEvent(DeployMessage message)
    {
        DeployEvent deployEvent = new DeployEvent();

        if(!(message instanceof ActionResultMessage))
        {
            log.major("DeployClient::buildUIFailEvent: Unhandled message!!"
                    +" Received a message type other than ActionResultMessage: "+message);
            return deployEvent;
        }

        // local vars;
        ActionResultMessage resultMsg = (ActionResultMessage)message;
        ActionResult result = resultMsg.getResult();
        DeployAction action = result.getAction();
        HostStatus host = buildUIHostStatus(resultMsg);
        unwatchHost(resultMsg.getSystem());
        // event vars
        int eventId = -1;
        int status = -1;
        int progress = 0;
        java.util.Date statusTime = null;
        String repairHint = "";
        String statusMsg = "";
        String actionName = result.getTask();
        // private vars
        int progressMsgType = 0;

        // A cancel is detected from the ACTION_CANCELED warning, not from the result flag. It
        // takes precedence over the ordinary failure codes: status 3 and event id 12, instead of
        // status 2 and event id 4 or 9.
        if(wasActionCanceled(result)) {
            status = 3;
            eventId = 12;
            progressMsgType = 3;
        }
        else {
            status = 2;
            boolean isAuthenticate = (result.getTask().indexOf("SYSTEM_ID") >= 0);
            eventId = isAuthenticate ? 4 : 9;
            progressMsgType = 4;
        }

        // A failure keeps the percentage reached when the action stopped, whereas a pass always
        // reports 100.
        progress = (int) (action.getPercentComplete() * 100.0);
        statusTime = getResultStopTime(result);
        statusMsg = DeployClientFactory.getProgressMessage(action, progressMsgType);
        List warnings = result.getWarnings();
        String warnType = "";
        if(warnings != null && warnings.size() > 0)
            warnType = ((Warning)warnings.get(warnings.size()-1)).getType();
        repairHint = RepairHint.getRepairHintKey(action.getName()
            , action.getCurrentSequence().getStageName(), warnType);

        deployEvent.setStatus(status);
        deployEvent.setID(eventId);
        deployEvent.setProgress(progress);
        deployEvent.setMessage(statusMsg);
        deployEvent.setAction(actionName);
        deployEvent.setHint(repairHint);
        deployEvent.setTime(statusTime.getTime());
        deployEvent.setWarnings(warnings);
        deployEvent.setPayload(host);
        
        return deployEvent;
    }

    private DeployEvent buildUIDeleteEvent(DeployMessage message)
    {
        DeployEvent deployEvent = new DeployEvent();

        if(!(message instanceof SystemMessage))
        {
            log.major("DeployClient::buildUIDeleteEvent: Unhandled message!!"
                    +" Received a message type other than SystemMessage: "+message);
            return deployEvent;
        }

        // local vars
        SystemMessage systemMsg = (SystemMessage)message;
        HostStatus host = buildUIHostStatus(systemMsg);
        unwatchHost(systemMsg.getSystem());

        // A delete has no action result, so status is -1, progress is 0 and the time is the moment
        // the event is built.
        deployEvent.setStatus(-1);
        deployEvent.setID(13);
        deployEvent.setProgress(0);
        deployEvent.setMessage("HOST_DELETED");
        deployEvent.setAction(systemMsg.getMessage());
        java.util.Date statusTime = new java.util.Date();
        deployEvent.setTime(statusTime.getTime());
        deployEvent.setPayload(host);
        return deployEvent;
    }

    private DeployEvent buildUIErrorEvent(DeployMessage message)
    {
        DeployEvent deployEvent = new DeployEvent();

        if(!(message instanceof ErrorMessage))
        {
            log.major("DeployClient::buildUIErrorEvent: Unhandled message!!"
                    +" Received a message type other than ErrorMessage: "+message);
            return deployEvent;
        }

        // local vars
        ErrorMessage err = (ErrorMessage)message;
        // The error held by an ErrorMessage must be a SystemMessage, because it is cast without a
        // type test.
        SystemMessage systemMsg = (SystemMessage)err.getError();
        HostStatus host = buildUIHostStatus(systemMsg);
        unwatchHost(systemMsg.getSystem());

        deployEvent.setStatus(2);
        // The wrapped message is treated as an authentication when its topic equals the one
        // authenticateHosts sends. That gives event id 4 instead of 9, the same split
        // buildUIFailEvent makes by task name.
        boolean isAuthenticate = (systemMsg.getTopic() == 4503599627370496L);
        int eventId = isAuthenticate ? 4 : 9;
        deployEvent.setID(eventId);
        deployEvent.setProgress(0);
        deployEvent.setMessage(res.getString("error_server_handle") + systemMsg.getMessage());
        deployEvent.setAction(systemMsg.getMessage());
        java.util.Date statusTime = new java.util.Date();
        deployEvent.setTime(statusTime.getTime());
        deployEvent.setHint(RepairHint.getRepairHintKey(systemMsg.getMessage(), "", ""));
        deployEvent.setPayload(host);
        return deployEvent;
    }

    /**
     * Creates a HostStatus object given a SystemMessage object
     * such as those received as callbacks/events for the UI.
     * @param systemMsg SystemMessage object used to build HostStatus.
     * @returns adapted HostStatus object associated with DeployMessage callback.
     */
    private HostStatus buildUIHostStatus(SystemMessage systemMsg)
    {
        // temp vars
        SystemId sysId = systemMsg.getSystem();
        SystemEnvironment sysEnv = null; // used to store Systemenvironment from server
        // A fresh environment is fetched from the server only for this one topic. For every other
        // message, and whenever the lookup throws or returns null, the environment carried inside
        // the message is used instead.
        if(systemMsg.getTopic() == 4294901760L) {
            try {
                sysEnv = server.getSystemEnvironment(sysId);
            }
            catch (IllegalArgumentException iae) {
                log.major(iae, "DeployClient::buildUIHostStatus: could not retrieve SystemEnvironment for: "+sysId);
            }
            catch (RemoteException re) {
                log.major(re, "DeployClient:buildUIHostStatus: error while communicating with server.");
            }
        }
        // The server lookup can come back null, and then the environment embedded in the message
        // is used instead.
        if(sysEnv == null) // sometimes it's null so we'll just try using the one we got from message
            sysEnv = systemMsg.getSystemEnvironment();

        OperatingSystem opSys = systemMsg.getOperatingSystem();
        // Without an OS in the message no package sets are fetched, and null is passed to
        // createHostStatus.
        Set virtualSets = opSys != null ? getServerPackageSets(opSys) : null;
        HostStatus host = DeployClientFactory.createHostStatus(sysEnv,virtualSets);
        return host;
    }

    /**
     * Returns a tableModel populated with HostStatus objects.
     * @param columns array of valid DeployTableModel column ids.
     * @param hosts array of HostStatus objects.
     * @param showHosts String constant describes which hosts server is to return: i.e.(all, active, or inactive)
     * @throws IllegalArgumentException if showHosts does not contain one of the constants for getTableModel() method.
     * @return DeployTableModel object.
     */
    public DeployTableModel getTableModel(int[] columns, HostStatus[] hosts, String showHosts)
    {
        // showHosts must be one of HOST_TABLE_CONSTANTS. Null is rejected as well, because the
        // list does not contain it.
        if(!HOST_TABLE_CONSTANTS.contains(showHosts))
            throw new IllegalArgumentException(showHosts+" is not defined "
                    + "in HOST_TABLE_CONSTANTS.");
        if((hosts == null) || (hosts.length == 0)) {
            log.medium("TRACE: DeployClient::getTableModel: hosts list was empty or null.");
            // An empty model still carries the requested columns.
            return new DeployTableModel(columns);
        }
        HashSet systemEnvs = new HashSet(hosts.length);
        for (int i = 0; i < hosts.length; i++) {
            HostStatus host = hosts[i];
            SystemId sysId = getSystemId(host);
            if(!checkSysId(sysId, host, "getTableModel"))
                continue;
            try {
                SystemEnvironment sysEnv = server.getSystemEnvironment(sysId);
                // Hosts whose environment cannot be fetched are left out of the table. The
                // remaining hosts are still shown.
                if(checkSysEnv(sysEnv, sysId, "getTableModel"))
                    systemEnvs.add(sysEnv);
            }
            catch (RemoteException re) {
                log.major(re, "DeployClient::getTableModel: error while communicating with server.");
            }
        }
        Map currentActions = mapHostsToActions(systemEnvs, false);
        DeployTableModel tableModel =  _buildDeployTableModel(columns, currentActions, showHosts);
        return tableModel;
    }


    /**
     * Returns a tableModel populated with HostStatus objects.
     * @param columns array of valid DeployTableModel column ids.
     * @return DeployTableModel object.
     */
    public DeployTableModel getTableModel(int[] columns)
    {
        Set systemEnvs = null;
        // On a remote failure an empty table with the given columns is returned.
        try {
            systemEnvs = server.getSystems();
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::getTableModel: error while communicating with server.");
            return new DeployTableModel(columns);
        }
        Map currentActions = mapHostsToActions(systemEnvs, true);
        DeployTableModel tableModel =  _buildDeployTableModel(columns, currentActions, ALL_HOSTS);
        return tableModel;
    }

    /**
     * Returns a tableModel with PackageSet objects representing packages
     * that are either available or installed on the system.
     * A HostStatus must be provided or some of the packages may be only virtual.
     * @return PkgTableModel object.
     * @param host status object for system.
     * @param userSelectionMap users overrided selection map for this host.
     */
    public PkgTableModel getPkgTableModel(HostStatus host, HashMap userSelectionMap)
    {
        if(host == null)
            return new PkgTableModel();

        return _buildPkgTableModel_ALL(host, userSelectionMap);
    }

    /**
     * Returns a tableModel with PackageSet objects representing packages
     * that are either available or installed on the system.
     * A HostStatus must be provided or some of the packages may be only virtual.
     * @param showPackages argument describes which packages to show
     * @return PkgTableModel object.
     * @param host status object for system.
     * @throws IllegalArgumentException if showPackages is not one of the constants for getPkgTableModel() method.
     */
    public PkgTableModel getPkgTableModel(HostStatus host, String showPackages)
        throws IllegalArgumentException
    {
        // The constant is checked before the host, so an invalid showPackages throws even when
        // host is null.
        if(!SHOW_PACKAGES_CONSTANTS.contains(showPackages))
            throw new IllegalArgumentException(showPackages+" is not defined "
                    + "in SHOW_PACKAGES_CONSTANTS.");

        if(host == null)
            return new PkgTableModel();

        if(showPackages.equals(SHOW_PACKAGES_ALL))
            return _buildPkgTableModel_ALL(host, null);
        else if(showPackages.equals(SHOW_PACKAGES_INSTALLED))
            return _buildPkgTableModel_INSTALL(host);
        else if(showPackages.equals(SHOW_PACKAGES_DEFAULTS))
            return _buildPkgTableModel_DEFAULTS(host);
        else if(showPackages.equals(SHOW_PACKAGES_AVAILABLE))
            return _buildPkgTableModel_AVAILABLE(host);
        else
            log.minor("DeployClient::getPkgTableModel: undefined table "
                    + "option: "+showPackages);
        return new PkgTableModel();
    }

    /**
     * Removes the system history of the given host on the server.
     * @param host HostStatus test instance.
     * @return true if successful, false otherwise.
     */
    public boolean clearHostLogDetails(HostStatus host)
    {
        boolean successful = false;
        SystemId sysId = getSystemId(host);
        if(!checkSysId(sysId, host, "clearHostLogDetails"))
            return false;
        try {
            successful = server.removeSystemHistory(sysId);
        }
        catch (RemoteException re) {
            log.major(re, "DeployClient::clearHostLogDetails: error while contacting server.");
        }
        return successful;
    }

    /**
     * Returns all log details for given host from installation record.
     * This method calls server.getAgentInstallation() which can return
     * multiple records.  This method captures warnings from all of these
     * records in the order they were read from the server.
     * @param host HostStatus test instance.
     * @return String array of log details.
     */
    public String[] getHostLogDetails(HostStatus host)
    {
        SystemId sysId = getSystemId(host);
        if(!checkSysId(sysId, host, "getHostLogDetails"))
            return new String[0];
        ArrayList logDetails = new ArrayList();
        try {
            List installRecords = server.getAgentInstallation(sysId);
            if(installRecords.size() != 0) {
                Iterator installs = installRecords.iterator();
                while(installs.hasNext()) {
                    Record record = (Record)installs.next();
                    ActionResult action = record.getState();
                    // Warnings of all records are concatenated in record order, then in each
                    // record's own warning order.
                    Iterator warnings = action.getWarnings().iterator();
                    while(warnings.hasNext()) {
                        Warning warn = (Warning)warnings.next();
                        logDetails.add(warn.getMessage());
                    }
                }
            }
            else
                log.light("TRACE: DeployClient::getHostLogDetails: no install records found for host: "+sysId);
        }
        catch (RemoteException re) {
            log.major(re, "DeployClient::getHostLogDetails: error while contacting server.");
            return new String[0];
        }
        log.heavy("TRACE: DeployClient::getHostLogDetails: number of log entries = "+logDetails.size());
        String[] strings = new String[logDetails.size()];
        return (String[])logDetails.toArray(strings);
    }

    /**
     * Returns true if server can find any packages for given OperatingSystem.
     * @param os OperatingSystem test instance
     * @return true if packges are available, false otherwise or if os param was null.
     */
    public boolean isSupportedOS(OperatingSystem os)
    {
        if(os == null) {
            log.minor("DeployClient::isSupportedOS: OS param was null.");
            return false;
        }
        Set packages = getAvailablePackages(os);
        // The cached available-package list decides support. An OS is supported once the server
        // lists at least one package for it, and an empty or failed answer means unsupported.
        return packages.size() > 0;
    }

    /**
     * Returns DeployAction associated with HostStatus.
     * Returns null if no only completed actions or no actions found for
     * the given host.
     * @param host HostStatus test instance.
     * @return matching DeployAction object.
     * @throws IllegalArgumentException if HostStatus parameter is null.
     */
    public DeployAction getCurrentAction(HostStatus host)
    throws IllegalArgumentException
    {
        DeployAction action = null;
        if(host == null)
            throw new IllegalArgumentException("HostStatus parameter cannot be null.");
        SystemId sysId = getSystemId(host);
        if(!checkSysId(sysId, host, "getHostAction"))
            return null;
        try {
            Set allActions = server.getActions();
            action = matchHostToAction(sysId, allActions);
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::getCurrentAction: error while contacting server.");
        }
        return action;
    }

    /**
     * Returns the Timeout value configured on the server for the given action.
     * Returns -1 if the server could not be contacted.
     */
    public long getTimeoutValue(String action)
        throws IllegalArgumentException
    {
        // -1 means the server could not be reached. Otherwise the value comes from
        // Handlers.getTimeout.
        long value = -1;
        try {
            Configuration config = ((Configurable)server)
                    .getConfiguration(Handlers.TIMEOUT_DESCRIPTOR);
            value = Handlers.getTimeout(config, action);
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::getTimeoutValue: error while getting server config.");
        }
        return value;
    }
    /**
     * Sets the Timeout value on the server for the given action.
     * @return was success or failure of operation.
     */
    public boolean setTimeoutValue(long timeout, String action)
    {
        boolean successful = false;
        try {
            Configuration config = ((Configurable)server)
                    .getConfiguration(Handlers.TIMEOUT_DESCRIPTOR);
            Handlers.setTimeout(config, action, timeout);
            // Success here is the value returned by setConfiguration.
            successful = ((Configurable)server).setConfiguration(config);
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::setTimeoutValue: error while setting server config.");
        }
        return successful;
    }
    /**
     * Returns OperatingSystem set that describes all supported systems
     * for which OS specific packages are available.
     * An OperatingSystem with several versions is split into one
     * entry per version.
     * @return Set of available OperatingSystem objects.
     */
    public Set getSupportedOperatingSystems()
    {
        Set osSet = new HashSet(0);
        try {
            Set serverOSes = server.getSupportedOperatingSystems();
            HashSet temp = new HashSet();
            Iterator it = serverOSes.iterator();
            while(it.hasNext()) {
                OperatingSystem os = (OperatingSystem)it.next();
                // Each OS is first expanded to its explicit versions, and flattenOsSet then splits
                // every multi-version entry.
                temp.add(DeployClientFactory.getExplicitOSVersions(os));
            }
            osSet = flattenOsSet(temp);
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::getSupportedOperatingSystems: error occured while contacting server.");
        }
        return osSet;
    }


    /*
     * transforms a set of ostypes with multiple versions,
     * into a set with a single version per ostype
     *
     */
    private Set flattenOsSet(Set oses)
    {
        Set newoses = new HashSet();
        for(Iterator osit = oses.iterator(); osit.hasNext(); ) {
            OperatingSystem currOS = (OperatingSystem)osit.next();
            int size = currOS.getVersions().size();
            // An OS listing 3 versions becomes 3 entries with one version each. An OS with one
            // version, or none, is kept unchanged.
            if( size > 1) {
                for(Iterator vit = currOS.getVersions().iterator(); vit.hasNext(); ) {
                    Version currVer = (Version)vit.next();
                    OperatingSystem newOS = new OperatingSystem(currOS.getId(), currOS.getPlatform(), currVer);
                    newoses.add(newOS);
                }
            } else {
                newoses.add(currOS);
            }
        }
        return newoses;
    }
    /**
     * Returns the server configuration property for the given descriptor.
     * @param desc descriptor of the property.
     * @return Property object, or null if not found.
     */
    public Property getServerConfigValue(com.hp.sanmgr.cs.cfg.framework.Descriptor desc)
    {
        Property prop = null;
        if(desc == null) {
            log.medium("DeployCleint::getServerConfigValue: descriptor param was null.");
            return null;
        }
        try {
            Configuration config = ((Configurable)server).getConfiguration(desc);
            if(config != null)
                prop = config.get(desc);
            else
                log.medium("DeployCleint::getServerConfigValue: no Configuration for descriptor: "+desc);
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::getServerConfigValue: server communication error occured.");
        }
        return prop;
    }

    public boolean setServerConfigValue(com.hp.sanmgr.cs.cfg.framework.Descriptor desc, Property value)
    {
        boolean successful = false;
        if((desc == null) || (value == null)) {
            log.medium("DeployCleint::setServerConfigValue: null params not allowed.");
            return false;
        }
        try {
            Configuration config = ((Configurable)server).getConfiguration(desc);
            // When the server has no configuration for the descriptor, a new DefaultConfiguration
            // is created so the property can still be stored.
            if(config == null) {
                log.medium("DeployCleint::setServerConfigValue: could not get config value for:"+desc);
                config = new DefaultConfiguration(desc);
            }
            config.put(value);
            ((Configurable)server).setConfiguration(config);
            // Success here means no RemoteException was thrown. The value returned by
            // setConfiguration is not examined.
            successful = true;
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::setServerConfigValue: server communication error occured.");
        }
        return successful;
    }




    /**
     * Handles deployment events.
     * 
     * Three conditions have to be met, in order to be serviced
     * 1. The category of the event must be "Deployment" in order
     *    to know that this is a deployment event.
     * 2. The Payload of the event must be a DeployMessage.
     * 3. We must handle this event in the backgroud. So that other
     *    events can still be handled.
     *
     */
    public void receiveEvent(SEvent se)
    {
        log.heavy("TRACE: DeployClientListener::processEvent: got event: "+se);
        // cond 1
        if(! "Deployment".equals(se.getCategory())) return;
        // Events in the "Deployment" category must carry a DeployMessage, because the payload is
        // cast without a type test. A null payload passes the cast, and uiProgressUpdate logs it
        // and returns.
        Object payload = se.getPayload();
        // cond 2
        final DeployMessage msg = (DeployMessage)payload;
        // cond 3
        Thread updater = new Thread("DeployClient_DirectProgressUpdater"){
            // A new thread per event keeps the event server's delivery thread free. The threads
            // may run uiProgressUpdate in any order relative to each other.
            public void run() {
                uiProgressUpdate(msg);
            }
        };
        updater.start();
    }

    public HostStatusReport getHostStatusReport(String hostname, String ip, ComponentMgr cmgr) {

        HostStatusReport hostStatusReport = new HostStatusReport(hostname, ip, cmgr);

        try {

            // Cast server to a HostAgentProxy
            HostAgentProxyIF proxy = (HostAgentProxyIF)server;

            if ( proxy != null ) {

                // Fills in / builds the HostStatusReport object
                hostStatusReport.buildHostStatusReport(proxy);

            }

        } catch (Exception e) {

            log.always("error retrieving host status report", e);

        }
        return hostStatusReport;
    }

    /**
     * Returns SystemId for the given HostStatus test instance.
     * Called by other methods that use HostStatus objects.
     * @param host HostStatus instance to verify.
     * @return SystemId of the given host.
     */
    public SystemId getSystemId(HostStatus host)
    {
        // host must not be null; it is dereferenced before any check. When the host already holds
        // a SystemId, the id lookup is skipped but AltIP handling and validation still apply.
        SystemId systemId = host.getSystemId();
        if(systemId == null) { // continue set systemId
            try {
                // In demo mode the demo id is returned at once, with no AltIP override and no
                // server validation. If the demo query fails remotely, the stack trace is printed
                // and the normal lookup is used.
                if (server.isDemoOn()) {
                    systemId = DemoHostsInfo.getSystemId(host);
                    return systemId;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            systemId = DeployClientFactory.getSystemId(host);
        }

        // check to see if user has set the Alt IP
        try {
            // An AltIP that parses replaces the id, with the host name attached when one is set,
            // and is written back onto the host as a side effect. An AltIP that fails to parse is
            // ignored and the earlier id is kept.
            if(host.isAltIpSet()){
                try{
                    byte ipbytes[] = CommonParser.parseIpAddress(host.getAltIP());
                    SystemId tempId = null;
                    if(host.isHostNameSet())
                        tempId = new SystemId(ipbytes, host.getHostName());
                    else
                        tempId = new SystemId(ipbytes);
                    systemId = tempId;
                    host.setSystemId(tempId);
                    }catch(NumberFormatException nfe){ }
            }
            // Any exception from validation, remote or not, turns the result into null. Every
            // caller passes that null through checkSysId and skips the host.
            systemId = server.validateId(systemId);
        }catch (Exception e) {
            log.always(e, new StringBuffer()
                .append("error validating SystemId: ").append(systemId)
                .append(" for host: ").append(host).toString());
            systemId = null;
        }
        
        return systemId;
    }

    /**
     * Creates a HostStatus object from the server given a hostname or IP of the host.
     * @param host HostStatus object with hostname or IP set.
     * @returns HostStatus object completed
     */
    public HostStatus loadHostStatusObject(HostStatus host) {
    
        // The host needs a host name or an IP so that getSystemId can resolve it.
        if ( ( host==null ) || ( !host.isHostNameSet() && !host.isIpSet() ) )
            throw new IllegalArgumentException("HostStatus is invalid.");

        // temp vars
        HostStatus hostStatus = null;
        SystemId sysId = getSystemId(host);
        if(!checkSysId(sysId, host, "loadHostStatusObject"))
            return null;

        // used to store Systemenvironment from server
        SystemEnvironment sysEnv = null;
        try { sysEnv = server.getSystemEnvironment(sysId); }
        catch (RemoteException re) {
            log.always("DeployClient::loadHostStatusObject: error while connecting to server. "+re);
        }

        // null is returned when no SystemId or server environment can be found. No package sets
        // are attached to the result.
        if(checkSysEnv(sysEnv, sysId, "loadHostStatusObject"))
            hostStatus = DeployClientFactory.createHostStatus(sysEnv,null);

        return hostStatus;
    }

    DeploymentIF getServerReference()
    {
        return server;
    }

    // ----- begin private methods -----
    /**
     * Attempts to call server.handle(Message).
     * @param message DeployMessage to send.
     * @return true if no errors contacting server, false otherwise
     */
    private boolean serverHandle(DeployMessage message)
    {
        // true means only that handle returned without a RemoteException. No result from the
        // server is examined.
        boolean successful = true;
        try {
            server.handle(message);
            // Only SystemMessages are tracked by the watcher. After shutdown, or with the
            // one-argument constructor, actionWatcher is null and nothing is tracked.
            if((message instanceof SystemMessage)
                    && (actionWatcher != null)) {
                actionWatcher.addHost(((SystemMessage)message).getSystem());
            }
        } catch (RemoteException re) {
            successful = false;
            log.major(re, "DeployClient::serverHandle: remote error for message: "+message.getMessage());
        }
        return successful;
    }

    /**
     * builds DeployTableModel object.
     * @param columns values for columns to include in table.
     * @param currentActions map of SystemEnvironment objects to their current DeployAction.
     * @param showHosts describes which hosts to include.
     * @return DeployTableModel object.
     */
    private DeployTableModel _buildDeployTableModel(int[] columns, Map currentActions, String showHosts)
    {
        if(currentActions == null)
            throw new IllegalArgumentException("Map param cannot be null.");

        // store all hosts
        Set systemEnvs = currentActions.keySet();
        // ALL_HOSTS enables both branches below, while ACTIVE_HOSTS and INACTIVE_HOSTS each enable
        // one. A host with an action is never shown under INACTIVE_HOSTS, and a host without one
        // is never shown under ACTIVE_HOSTS.
        boolean showActive =  ALL_HOSTS.equals(showHosts) || ACTIVE_HOSTS.equals(showHosts);
        boolean showInactive =  ALL_HOSTS.equals(showHosts) || INACTIVE_HOSTS.equals(showHosts);

        // create host status objets
        boolean isSupportedOS = true;
        ArrayList tempHosts = new ArrayList(systemEnvs.size());
        for (Iterator i = systemEnvs.iterator(); i.hasNext();) {
            SystemEnvironment sysEnv = (SystemEnvironment)i.next();
            DeployAction action = (DeployAction)currentActions.get(sysEnv);
            int status = -1;
            String msg = "";
            String repairHint = "";
            int progress = 0;
            java.util.Date statusTime = new java.util.Date(0);
            boolean showHost = false;
            // A host with a running action takes its status from the current stage: 11 while
            // "Pending", 8 otherwise, the same mapping as buildUIUpdateEvent.
            if((action != null) && showActive) {
                Sequence seq = action.getCurrentSequence();
                String seqStage = seq.getStageName();
                status = seqStage.equals("Pending") ? 11 : 8;
                msg = DeployClientFactory.getProgressMessage(action);
                progress = (int) (action.getPercentComplete() * 100.0);
                repairHint = RepairHint.getRepairHintKey(action.getName()
                ,action.getCurrentSequence().getStageName(), "");
                showHost = true;
            }
            else if((action == null) && showInactive) {
                try {
                    List installRecords = server.getAgentInstallation(sysEnv.getId());
                    // The install records are in order, so the last one is taken as the latest.
                    // With no records the host is still listed, with status -1, an empty message
                    // and the epoch as its date.
                    if(installRecords.size() > 0) { // get latest record
                        Object obj = installRecords.get(installRecords.size()-1);
                        ActionResult actResult = ((Record)obj).getState();
                        action = actResult.getAction();
                        int progressMsgType = 0;
                        List warnings = actResult.getWarnings();
                        String warnType = "";
                        if(warnings != null && warnings.size() > 0)
                            warnType = ((Warning)warnings.get(warnings.size()-1)).getType();
                        repairHint = RepairHint.getRepairHintKey(action.getName()
                        ,action.getCurrentSequence().getStageName(), warnType);
                        if(wasActionCanceled(actResult)) {
                            status = 3;
                            progressMsgType = 3;
                        }
                        else if(!actResult.isSuccessful()) {
                            status = 2;
                            progressMsgType = 4;
                            progress = (int) (action.getPercentComplete() * 100.0);
                        }
                        else {
                            isSupportedOS = isSupportedOS(sysEnv.getOperatingSystem());
                            // Here a successful past install shows status 9 on a supported OS and
                            // 3 otherwise, unlike the live pass event, which uses status 1.
                            status = isSupportedOS ? 9 : 3;
                            progress = 100;
                            progressMsgType = isSupportedOS ? 1 : 5;
                        }
                        statusTime = getResultStopTime(actResult);
                        msg = DeployClientFactory.getProgressMessage(action, progressMsgType);
                    }
                }
                catch(RemoteException re) {
                    log.major(re, "DeployClient::_buildDeployTableModel: error while communicating "
                            + "with server: could not get installation record from server.");
                }
                // A host is listed even when its install records could not be read. It then shows
                // the defaults set at the top of the loop.
                showHost = true;
            }
            if(showHost) {
                Set virtualSets = getServerPackageSets(sysEnv.getOperatingSystem());
                HostStatus host = DeployClientFactory.createHostStatus(sysEnv, virtualSets);
                host.update(status, msg, progress);
                host.setRepairHint(repairHint);
                host.setStatusDate(statusTime);
                host.setIsSupportedOS(isSupportedOS);
                tempHosts.add(host);
            }
        }
        HostStatus hosts[] = new HostStatus[tempHosts.size()];
        hosts = (HostStatus[]) tempHosts.toArray(hosts);
        DeployTableModel tableModel = new DeployTableModel(columns, hosts);
        return tableModel;
    }


    /**
     * Builds a PkgTableModel with all packages for the given host.
     * @param host HostStatus test object.
     * @param userPkgSelection users overrided selection map for this host.
     * @returns Packettable model object.
     */
    private PkgTableModel _buildPkgTableModel_ALL(HostStatus host, HashMap userPkgSelection)
    {
        if(host == null) {
            log.medium("TRACE: DeployClient::buildPkgTableModel: host parameter was NULL, returning empty table.");
            return new PkgTableModel(); // empty table
        }

        Set virtualSets = getServerPackageSets(host.getOperatingSystem());
        Set defaultPackages = getDefaultPackages(host.getOperatingSystem());
        Set availPkgs = getAvailablePackages(host.getOperatingSystem());
        Set installedPkgs = getInstalledPackages(host);
        DeployClientFactory.verifyDefaultsPkgsAreSelected(host, installedPkgs, availPkgs, defaultPackages, virtualSets, uiMode);
        Set availableUpdates = getAvailableUpdates(host);
        Set packagesToInsall = host.getSelectedPackages();
        boolean hasOldHAPackage = hasLegacyHostagent(packagesToInsall);
        // A selection containing the legacy agent is replaced entirely by the virtualized
        // defaults, just as an empty selection is.
        if(hasOldHAPackage) {
            log.medium("TRACE: DeployClient::buildPkgTableModel: HostStatus has LEGACY packages!"
                    + " Setting DEFAULTS for host: " + host);
            // Defaults are turned into the server's virtual sets so the table shows the same
            // grouping as the selection.
            packagesToInsall = DeployClientFactory.virtualizePackageSets(virtualSets, defaultPackages);
        }
        else if((packagesToInsall == null) || (packagesToInsall.size() == 0)) {
            log.medium("TRACE: DeployClient::buildPkgTableModel: HostStatus has NO packages!"
                    + " Setting DEFAULTS for host: " + host);
            packagesToInsall = DeployClientFactory.virtualizePackageSets(virtualSets, defaultPackages);
        }
        availableUpdates = DeployClientFactory.virtualizePackageSets(virtualSets, availableUpdates);

        DeployClientFactory._dumpPackages("PKG TABLE -- Install Set", packagesToInsall);
        DeployClientFactory._dumpPackages("PKG TABLE -- Avail Set", availableUpdates);

        return new PkgTableModel(host, new ArrayList(packagesToInsall), new ArrayList(availableUpdates), userPkgSelection);
    }

    /*
        Checks to see if this set of packages has the 3.0 hostagent in it,
        i.e. a package whose id starts with HPOVSAM_30_ID.
    */
    private boolean hasLegacyHostagent(Set pkgs) {
        if(pkgs == null || pkgs.size() == 0) {
            return false;
        }
        boolean foundPackage = false;
        Iterator pit = pkgs.iterator();
        while(pit.hasNext() && !foundPackage) {
            Object o = pit.next();
            String pkgId = "";
            if(o instanceof PackageSet) {
                pkgId = ((PackageSet) o).getId();
            } else if(o instanceof InstallPackage) {
                pkgId = ((InstallPackage) o).getId();
            }
            // A prefix match on HPOVSAM_30_ID counts as legacy, and the scan stops at the first
            // hit. Objects that are neither a PackageSet nor an InstallPackage have the id "" and
            // never match.
            foundPackage = pkgId.startsWith(HPOVSAM_30_ID);
        }
        return foundPackage;
    }

    /**
     * Builds an PkgTableModel for the INSTALL option using
     * the selected package list of the host.
     * @param host HostStatus test object.
     * @return Packettable model object.
     */
    private PkgTableModel _buildPkgTableModel_INSTALL(HostStatus host)
    {
        if(host == null)
            return new PkgTableModel();
        
        // get currently selected packages of the host
        Set installedPacakges = host.getSelectedPackages();

        return new PkgTableModel(host, new ArrayList(installedPacakges), new ArrayList(0), null);
    }

    /**
     * Builds an PkgTableModel for the DEFAULTS option using
     * default package list retrieved from server.
     * @param host HostStatus test object.
     * @return Packettable model object.
     */
    private PkgTableModel _buildPkgTableModel_DEFAULTS(HostStatus host)
    {
        if(host == null)
            return new PkgTableModel();

        // get default packages for server
        Set defaultPackages = getDefaultPackages(host.getOperatingSystem());
        Set virtualSets = getServerPackageSets(host.getOperatingSystem());
        defaultPackages = DeployClientFactory.virtualizePackageSets(virtualSets, defaultPackages);

        return new PkgTableModel(host, new ArrayList(0), new ArrayList(defaultPackages), null);
    }

    /**
     * Builds an PkgTableModel for the AVAILABLE option using
     * avalable package list retrieved from server.
     * @param host HostStatus test object.
     * @return Packettable model object.
     */
    private PkgTableModel _buildPkgTableModel_AVAILABLE(HostStatus host)
    {
        if(host == null)
            return new PkgTableModel();

        Set virtualSets = getServerPackageSets(host.getOperatingSystem());
        // get currently selected/installed packages
        Set selectedPackages = host.getSelectedPackages();
        Set availableUpdates = getAvailableUpdates(host);
        // Available updates are virtualized before the selected packages are removed, so both sets
        // hold objects of the same form for equals.
        availableUpdates = DeployClientFactory.virtualizePackageSets(virtualSets, availableUpdates);
        // need to remove currently selected packages from update list
        availableUpdates.removeAll(selectedPackages);

        return new PkgTableModel(host, new ArrayList(0), new ArrayList(availableUpdates), null);
    }

    /**
     * Converts a collection of PackageSets into Set of Packages.
     * InstallPackages are kept as they are; other objects are logged and skipped.
     */
    private Set unpackPackageSets(Set packages)
    {
        HashSet returnSet = new HashSet();
        if(packages == null)
            return new HashSet(0);
        for (Iterator i = packages.iterator(); i.hasNext();) {
            Object pkg = i.next();
            if(pkg instanceof PackageSet)
                returnSet.addAll(((PackageSet)pkg).getPackages());
            else if(pkg instanceof InstallPackage)
                returnSet.add(pkg);
            else
                log.minor("DeployClient::unpackPackageSets: got non-package in package set: "+pkg);

        }
        return returnSet;
    }

    /**
     * Matches a collection of SystemEnvironments retrieved from DeployServer
     * with DeployActions.  If a match is not found then a <code>null</code>
     * is returned for that SystemEnvironment.
     * @param sysEnvs a <code>Collection</code> of SystemEnvironments.
     * @param fillInSystems if true adds unmatched actions with new SystemEnvironments for their systems
     * @returns a <code>Map</code> of <code>SystemEnvironment</code> keys
     * that match <code>DeployAction</code> values. Can return null values on action.
     */
    private Map mapHostsToActions(Collection sysEnvs, boolean fillInSystems)
    {
        if(sysEnvs == null) {
            log.medium("TRACE: DeployClient::mapHostsToActions: parameter cannot be null");
            return new HashMap(0);
        }

        Set actions = null;
        try {
            actions = server.getActions();
        }
        catch(RemoteException re) {
            log.major(re, "DeployClient::mapHostsToActions: error while communicating "
                + "with server: could not get current actions from server.");
            actions = new HashSet(0);
        }
        HashMap host2actionMap = new HashMap(actions.size());
        HashSet leftovers = new HashSet(actions);

        for (Iterator it = sysEnvs.iterator(); it.hasNext();) {
            SystemEnvironment env = (SystemEnvironment)it.next();
            DeployAction action = matchHostToAction(env.getId(), actions);
            // Every environment becomes a key, so unmatched hosts map to null. Environments that
            // are equal collapse into a single key.
            host2actionMap.put(env, action);
            if(action != null)
                leftovers.remove(action);
        }

        // Actions that match none of the given environments are added under a bare
        // SystemEnvironment built from the action's SystemId. This is how getTableModel(int[])
        // shows hosts that only the action list knows about.
        if(fillInSystems) {
            for (Iterator it = leftovers.iterator(); it.hasNext();) {
                DeployAction action = (DeployAction)it.next();
                SystemEnvironment sysEnv = new SystemEnvironment(action.getSystemId());
                host2actionMap.put(sysEnv, action);
            }
        }
        return host2actionMap;
    }


    /**
     * Returns a SystemEnvironment that matches the given DeployActions.
     * @param action DeployAction to match.
     * @param sysEnvs a <code>Collection</code> of SystemEnvironments.
     * @returns a matching <code>SystemEnvironment</code> or <code>null</code> if not found.
     */
    public SystemEnvironment matchActionToHost(DeployAction action, Collection sysEnvs)
    {
        if((action == null) || (sysEnvs == null)) {
            log.medium("TRACE: DeployClient::matchActionToHost: parameter cannot be null");
            return null;
        }

        SystemId actionSysId = action.getSystemId();
        for (Iterator i = sysEnvs.iterator(); i.hasNext();) {
            try {
                SystemEnvironment env = (SystemEnvironment)i.next();
                if(actionSysId.equals(env.getId()))
                    return env;
            }
            catch(ClassCastException cce) {
                log.minor(cce, "DeployClient::matchActionToHost: got a non-SystemEnv in sysEnvs list.");
            }
        }
        log.medium("TRACE: DeployClient::matchActionToHost: no SystemEnv found for action id: "+actionSysId);
        return null;
    }

    /**
     * Returns DeployAction associated with SystemId from given Set of actions.
     * Returns null if no matching DeployAction found.
     * @param sysId SystemId whose associated DeployAction is needed.
     * @param actions collection of DeployActions to search.
     * @return associated DeployAction, or null if not found.
     */
    public DeployAction matchHostToAction(SystemId sysId, Collection actions)
    {
        if((sysId == null) || (actions == null)) {
            log.medium("TRACE: DeployClient::matchHostToAction: parameter cannot be null");
            return null;
        }

        // The first action whose SystemId equals sysId wins. Elements that are not DeployActions
        // are logged and skipped.
        for (Iterator i = actions.iterator(); i.hasNext();) {
            try {
                DeployAction action = (DeployAction)i.next();
                if(sysId.equals(action.getSystemId()))
                    return action;
            }
            catch(ClassCastException cce) {
                log.minor(cce, "DeployClient::matchHostAction: got a non-action in actions list.");
            }
        }
        log.medium("TRACE: DeployClient::matchHostToAction: no action found for host: "+sysId);
        return null;
    }
    /**
     * Returns ActionResult.getStopTime() or if IllegalStateException occurs
     * returns new Date(0L).
     */
    private Date getResultStopTime(ActionResult actResult)
    {
        // If the result has no stop time yet, the epoch, Date(0), is reported instead of throwing.
        Date stopTime = new Date(0);
        try {
            stopTime = actResult.getStopTime();
        }
        catch (IllegalStateException ise) {
            log.minor("DeployClient::getResultStopTime: got state exception getting action stop time: "
                    +ise.getMessage());
        }
        return stopTime;
    }

    /**
     * Checks the given ActionResult to see if it has a Warning.ACTION_CANCELED
     * warning object.
     * @param result ActionResult associated with HostStatus.
     * @return true if action canceled, false otherwise.
     */
    private boolean wasActionCanceled(ActionResult result)
    {
        List warnings = result.getWarnings();
        if(warnings != null) {
            for (Iterator i = warnings.iterator(); i.hasNext();) {
                Warning warn = (Warning) i.next();
                // Cancellation is recognised by equals against the ACTION_CANCELED constant. Any
                // one such warning in the list is enough.
                if(Warning.ACTION_CANCELED.equals(warn))
                    return true;
            }
        }
        return false;
    }

    /**
     * Iterates through a list of warnings retrieved from ActionResult identifying
     * the most serious warning.  Warning types are rated according to severity,
     * as Normal, Warning, or Critical.  If any other type is found it is not
     * counted in the tabulation.  Method returns -1 if list is empty or null param.
     * @param warnings list of warnings to process.
     * @return worst case status type for warnings.
     */
    private int getWarningSeverity(List warnings)
    {
        if((warnings == null) || (warnings.size() == 0))
            return -1;

        int severity = 0;
        for (Iterator i = warnings.iterator(); i.hasNext();) {
            Warning warn = (Warning)i.next();
            // A critical warning returns 2 at once. A normal warning sets 1, and other types leave
            // the value unchanged. For example, [warning, unknown] gives 1, [unknown] gives 0, and
            // [warning, critical] gives 2.
            if(warn.isWarning())
                severity = 1;
            else if(warn.isCritical())
                return 2;
        }
        return severity;
    }

    private void unwatchHost(SystemId sysId)
    {
        DeployActionWatcher watcher = actionWatcher;
        if(watcher != null)
            watcher.removeHost(sysId);
    }

    private void reportConnectionFail(HostStatus host)
    {
        log.always(
            "DeployClient::reportConnectionFail: CONNECT FAIL! "
          + "Server refused to handle request for host: "
          + ( (host != null) ? (host.getHostName()+" ["+host.getIP()+"]") : "null"));

        // callback to ui with fail message
        if((ui == null) || (host == null))
            return;
        String statusMsg = res.getString("error_server_connect");
        // A connection failure is shown as status 2 with progress 0. The UI receives event id 8
        // and the task uiMode + ":ANY", for example "ANY:ANY".
        host.update(2, statusMsg, 0);
        host.setStatusDate(new java.util.Date());
        String repairHint = RepairHint.HINT_INDEX;
        synchronized(uiLock)
        {
            ui.uiProgressUpdate(host, host.getProgress(), host.getProcessStep(),	host.getStatus(), repairHint,
                    8, uiMode + ":" + "ANY");
        }
    }

    /**
     * Checks SystemId object and writes message to log if null.
     * @param sysId SystemId object to test for null.
     * @param host HostStatus object to output as progress message.
     * @param methodName Calling methodname to output as progress message.
     * @return true if SystemID was OK, false if it was null.
     */
    private boolean checkSysId(SystemId sysId, HostStatus host, String methodName)
    {
        boolean ok = true;
        if(sysId == null) {
            ok = false;
            log.minor("DeployClient::"+methodName+": was not able to get SystemId for host: "+host);
        }
        return ok;
    }

    /**
     * Checks SystemEnvironment object and writes message to log if null.
     * @param sysEnv SystemEnvironment object to test for null.
     * @param sysId SystemId object to output as progress message.
     * @param methodName Calling methodname to output as progress message.
     * @return true if SystemEnvironment was OK, false if it was null.
     */
    private boolean checkSysEnv(SystemEnvironment sysEnv, SystemId sysId, String methodName)
    {
        boolean ok = true;
        if(sysEnv == null) {
            ok = false;
            log.major("DeployClient::"+methodName+": could not get SystemEnvironment for: "+sysId);
        }
        return ok;
    }

    /**
     * Sets DeploymentIF implementation.
     * @param param DeploymentIF object reference.
     * @return true if set successful, false if parameter is null.
     */
    private boolean setServer(DeploymentIF param)
    {
        boolean paramNotNull = param != null;
        if(paramNotNull) {
            server = param;
        }
        return paramNotNull;
    }

    /**
     * Sets DeployUI implementation.
     * @param param DeployUI object reference.
     * @return true if set successful, false if parameter is null.
     */
    private boolean setMonitor(DeployUI param)
    {
        boolean paramNotNull = param != null;
        if(paramNotNull)
            ui = param;
        return paramNotNull;
    }

    /**
     * Sets LocalEventServer implementation and creates listeners.
     * @param param LocalEventServer object reference.
     * @return true if set and listener create successful, false if parameter is null.
     */
    private boolean setEventServer(LocalEventServer param)
    {
        boolean paramNotNull = param != null;
        if(paramNotNull) {
            deployEventListener = new DeployEventListener(param, this);
            deployErrorListener = new DeployErrorListener(param, this);
        }
        return paramNotNull;
    }


}
