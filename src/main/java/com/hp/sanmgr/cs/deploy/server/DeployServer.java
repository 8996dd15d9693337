/*
 * Serves deployment clients from the server side: query and update requests are checked, logged
 * and passed to the package manifests, the environment database, the historic record or the server
 * configuration, while messages go to the inherited handle method and cancellations to the
 * handlers it tracks. Calls aimed at a remote host open a fresh AgentConnectionService, connect,
 * make one remote call and close it in a finally block, turning RMI and connection failures into
 * the deploy error types. System ids given to the request methods first pass through
 * validateSystemIpAddress, which resolves host names to addresses and caches them in
 * hostnameToIpMap, or uses demo host data when the static demo flag is set. A caller awaiting an
 * action's outcome registers a ResultNotification in the registry before the action runs, and
 * notify later posts the ActionResult to it, waking the waiting thread.
 */
package com.hp.sanmgr.cs.deploy.server;

import com.hp.jcore.framework.ComponentStatusIF;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.framework.StatusContainer;
import com.hp.sanmgr.cs.cfg.framework.Configurable;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.DefaultConfiguration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.FailedPersistanceOperationException;
import com.hp.sanmgr.cs.deploy.agent.InstallationIF;
import com.hp.sanmgr.cs.deploy.agent.ServiceControlIF;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.config.Handlers;
import com.hp.sanmgr.cs.deploy.common.config.Packages;
import com.hp.sanmgr.cs.deploy.common.config.Tools;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;
import com.hp.sanmgr.cs.deploy.demo.DemoHostsInfo;
import com.hp.sanmgr.cs.deploy.manifest.PackageManifest;
import com.hp.sanmgr.cs.deploy.manifest.VirtualManifest;
import com.hp.sanmgr.cs.deploy.record.EnvironmentDatabase;
import com.hp.sanmgr.cs.deploy.record.HistoricRecord;
import com.hp.sanmgr.cs.deploy.server.handlers.DeployActionHandler;
import com.hp.sanmgr.cs.deploy.toolkit.DeployToolkit;
import com.hp.sanmgr.cs.harvester.Harvester;
import com.hp.sanmgr.cs.harvester.HarvesterManagement;
import com.hp.sanmgr.cs.harvester.handlers.ActionSequence;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.ServiceConnectionRefused;
import com.hp.sanmgr.cs.harvester.services.ServiceConnectionUnavailable;
import com.hp.sanmgr.cs.harvester.services.ServiceTimeoutException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeployServer extends HarvesterManagement
        implements Configurable, DeploymentIF, HostAgentProxyIF {
    /**
     * Descriptor of this server itself; it is only stored and handed out by getServerDescriptor,
     * while remote calls use the descriptor passed to each call.
     */
    private ServiceDescriptor serverDescriptor;

    private DeployToolkit deployToolkit;

    private PackageManifest deployManifest;

    private VirtualManifest virtualManifest;

    private HistoricRecord historicalRecord;

    private EnvironmentDatabase systemDataBase;

    private ServerConfiguration serverConfig;

    private LoggingService loggingService;

    private ConnectionService connectionService;

    private EventService eventService;

    /**
     * Passed to connectionService.contact on every AgentConnectionService.connect; the connection
     * log messages report it in milliseconds.
     */
    private long defaultConnectionTimeout;

    /**
     * Maps a normalized SystemId to its pending ResultNotification; every read and write locks the
     * map itself, and registerForNotify allows at most one entry per system.
     */
    private Map registry;

    /**
     * Cache from host name to the SystemId resolved for it, shared by the normal and demo lookups
     * and guarded by locking the map itself; once a name is cached its stored address is reused
     * instead of being looked up again.
     */
    private Map hostnameToIpMap;

    /**
     * Stores the collaborators as given and starts with an empty notification registry and an
     * empty host name cache.
     */
    public DeployServer(Harvester harvester, long connectionTimeout,
                        DeployToolkit toolkit, PackageManifest packageManifest,
                        VirtualManifest packageSetManifest,
                        HistoricRecord recordHistory,
                        EnvironmentDatabase systemDB,
                        ServerConfiguration serverConfiguration,
                        LoggingService aLoggingService,
                        ConnectionService aConnectionService,
                        EventService anEventService,
                        ServiceDescriptor descriptor) throws RemoteException {

        super(harvester);

        this.defaultConnectionTimeout = connectionTimeout;
        this.deployToolkit = toolkit;
        this.deployManifest = packageManifest;
        this.virtualManifest = packageSetManifest;
        this.historicalRecord = recordHistory;
        this.systemDataBase = systemDB;
        this.serverConfig = serverConfiguration;
        this.loggingService = aLoggingService;
        this.connectionService = aConnectionService;
        this.eventService = anEventService;
        this.registry = new HashMap();
        this.hostnameToIpMap = new HashMap();
        this.serverDescriptor = descriptor;
    }


    /**
     * Static, so one flag covers every DeployServer in the JVM; setDemoOn only turns it on and no
     * method here turns it off.
     */
    private static boolean demoOn = false;

    public static void setDemoOn() {
        demoOn = true;
    }

    public static boolean checkDemoFlag(){
        return demoOn;
    }
    /**
     * Instance view of the static flag; validateSystemIpAddress checks it on every call to choose
     * between demo lookup and DNS resolution.
     */
    public boolean isDemoOn() {
        return checkDemoFlag();
    }

    public PackageManifest getDeployManifest() {
        return this.deployManifest;
    }

    public VirtualManifest getVirtualManifest() {
        return this.virtualManifest;
    }

    public HistoricRecord getHistoricRecord() {
        return this.historicalRecord;
    }

    public EnvironmentDatabase getEnvironment() {
        return this.systemDataBase;
    }

    public DeployToolkit getDeployToolkit() {
        return this.deployToolkit;
    }

    public ServerConfiguration getServerConfiguration() {
        return this.serverConfig;
    }

    public LoggingService getLoggingService() {
        return this.loggingService;
    }

    public ConnectionService getConnectionService() {
        return this.connectionService;
    }

    public EventService getEventService() {
        return this.eventService;
    }

    public ServiceDescriptor getServerDescriptor() {
        return this.serverDescriptor;
    }

    /**
     * Cancels each listed action through the handler getHandlers maps it to, and keeps going past
     * actions with no handler so the rest are still cancelled. The result is true only when every
     * action had a handler: for [a, b] with only a registered, a is cancelled and false comes
     * back. An empty list returns true; a null list is rejected before anything is logged.
     */
    public boolean cancelActions(List actions) {

        if(actions == null)
            throw new IllegalArgumentException("Invalid action list");


        this.loggingService.log(5,
                                new StringBuffer().append(
                "Request to cancel actions: ").append(actions).append(".").toString());

        boolean success = true;

        Map handlers = getHandlers();
        ActionSequence action = null;
        DeployActionHandler handler = null;
        // Elements must be ActionSequence objects, the key type getHandlers uses; anything else
        // fails the cast with ClassCastException.
        for(Iterator iteration = actions.iterator(); iteration.hasNext();) {
            action = (ActionSequence)iteration.next();
            handler = (DeployActionHandler)handlers.get(action);
            if(handler != null) {
                handler.cancelAction();
            }else {
                success = false;
            }
        }

        return success;
    }

    /**
     * A null operating system is rejected before logging; otherwise the package manifest answers
     * directly.
     */
    public Set getAvailablePackages(OperatingSystem os)
            throws IllegalArgumentException {

        if(os == null)
            throw new IllegalArgumentException("Invalid operating system");

        this.loggingService.log(5,
                                new StringBuffer().
                                append("Request available packages for '").
                                append(os).
                                append("'.").toString());

        return this.deployManifest.getPackages(os);
    }

    /**
     * Same check and delegation as getAvailablePackages, but answered from the virtual manifest's
     * package sets.
     */
    public Set getAvailablePackageSets(OperatingSystem os) {

        if(os == null)
            throw new IllegalArgumentException("Invalid operating system");

        this.loggingService.log(5,
                                new StringBuffer().
                                append("Request available virtual packages for '").
                                append(os).
                                append("'.").toString());

        return this.virtualManifest.getPackageSets(os);
    }

    public Set getSupportedOperatingSystems() {

        this.loggingService.log(5,
                                "Request supported operating systems.");
        return this.deployManifest.getSupportedOperatingSystems();
    }

    public Set getSystems() {

        this.loggingService.log(5,
                                "Request for supported systems.");

        // Wraps the database's collection in a new HashSet, so the caller can change the returned
        // set without changing the collection the database gave back.
        return new HashSet(this.systemDataBase.getSystems());
    }

    public SystemEnvironment getSystemEnvironment(SystemId system)
            throws IllegalArgumentException {

        // Normalizes the id first so the lookup key carries a resolved address; a null id or an
        // unresolvable host name ends in IllegalArgumentException here.
        system = validateSystemIpAddress(system);

        this.loggingService.log(5,
                                new StringBuffer().
                                append("Request system environment for system '").
                                append(system).
                                append("'.").toString());

        return this.systemDataBase.getSystem(system);
    }

    /**
     * Returns every historic record held for the normalized system, not just the latest one.
     */
    public List getAgentInstallation(SystemId system)
            throws IllegalArgumentException {

        system = validateSystemIpAddress(system);

        this.loggingService.log(5,
                                new StringBuffer().append(
                "Request historic record for system '").append(system).append("'.").toString());

        return this.historicalRecord.getAllRecords(system);
    }

    public Set getActions() {
        this.loggingService.log(5,
                                "Request all actions being performed  currently by deployment server.");
        // Snapshot of the handler keys at this moment; actions that start or finish later do not
        // change the returned set.
        return new HashSet(getHandlers().keySet());
    }

    /**
     * Rejects a null message, logs it, and leaves dispatch to the inherited handle method.
     */
    public void handle(DeployMessage message) throws IllegalArgumentException {

        if(message == null)
            throw new IllegalArgumentException("Invalid mesage");

        this.loggingService.log(5,
                                new StringBuffer().
                                append("Request message '").
                                append(message).
                                append("' be ").
                                append("handled.").toString());
        super.handle(message);
    }

    /**
     * Normalizes the id, then removes the system from the environment database and returns that
     * database's answer; historic records are left alone, see removeSystemHistory.
     */
    public boolean removeSystem(SystemId system)
            throws IllegalArgumentException {

        system = validateSystemIpAddress(system);

        this.loggingService.log(4,
                                new StringBuffer().
                                append("Request to remove system '").
                                append(system).
                                append("' from environment database.").toString());
        return this.systemDataBase.removeSystem(system);
    }

    public boolean removeSystemHistory(SystemId system)
            throws IllegalArgumentException {

        // Normalized the same way as the other lookups, so records stored under the resolved id
        // are the ones removed.
        system = validateSystemIpAddress(system);

        this.loggingService.log(4,
                                new StringBuffer().
                                append("Request to remove system '").
                                append(system).
                                append("' historical records.").toString());
        return this.historicalRecord.removeAllRecords(system);
    }

    public boolean setSystemEnvironment(SystemEnvironment system)
            throws IllegalArgumentException {

        // This overload writes the normalized id back into the passed SystemEnvironment, so the
        // caller's object changes before it is added or updated in the database.
        system = validateSystemIpAddress(system);

        this.loggingService.log(5,
                                new StringBuffer().append(
                "Request to add, or update, system '").append(system).append(
                "' to environment database.").toString());

        return this.systemDataBase.addSystem(system);
    }

    /**
     * Hands an action result from a remote system to the thread waiting on that system's
     * ResultNotification. It returns false and drops the result when no entry is registered, so
     * the waiter must register before the action can report back. The system id is validated
     * before the result, so a null id fails even when the result is also null.
     */
    public boolean notify(SystemId systemId, ActionResult result)
            throws IllegalArgumentException {

        boolean success = false;

        systemId = validateSystemIpAddress(systemId);

        this.loggingService.log(5,
                                new StringBuffer().
                                append("System '").
                                append(systemId).
                                append("' sending ").
                                append("notification of action '").
                                append(result).
                                append("'.").toString());

        if(result == null)
            throw new IllegalArgumentException("Invalid action result");

        // Holding the registry lock while setting the result stops the entry from being removed
        // between the get and setResult; this thread then takes the entry's lock inside the
        // registry lock.
        synchronized(this.registry) {
            ResultNotification notifyResult = (ResultNotification)this.registry.get(systemId);
            if(notifyResult != null) {
                notifyResult.setResult(result);
                success = true;
            }
        }

        return success;
    }

    /**
     * Creates the one entry allowed per normalized system and throws IllegalStateException if one
     * already exists. The entry is removed only by getResult, whose finally block deregisters, or
     * by an explicit deregisterForNotify; until then a second registration for the same system
     * fails. Register before starting the remote action, because notify drops a result that
     * arrives with no entry present.
     */
    public ResultNotification registerForNotify(SystemId system) {

        ResultNotification entry = null;
        system = validateSystemIpAddress(system);

        synchronized(this.registry) {
            this.loggingService.log(5,
                                    new StringBuffer().
                                    append("Registering for system '").
                                    append(system).
                                    append("'.").toString());

            if(this.registry.containsKey(system)) {
                throw new IllegalStateException("Entry already registered.");
            }
            entry = new ResultNotification(system);
            this.registry.put(system, entry);
        }

        return entry;
    }

    /**
     * Removes the entry for the normalized system and reports whether one existed; getResult calls
     * this in its finally block, so a repeated call finds nothing and returns false.
     */
    public boolean deregisterForNotify(SystemId system) {

        system = validateSystemIpAddress(system);

        synchronized(this.registry) {
            if(this.registry.remove(system) != null) {
                this.loggingService.log(5,
                                        new StringBuffer().
                                        append("Successfully deregistered system '").
                                        append(system).
                                        append("'.").toString());
                return true;
            }else {
                this.loggingService.log(7,
                                        new StringBuffer().
                                        append("System '").
                                        append(system).
                                        append("' not currently registered.").toString());
                return false;
            }
        }
    }

    /**
     * Each remote query uses its own short-lived connection: connect, one call on the deploy
     * agent, then shutdown in finally so the connection closes on success and on every failure.
     * Connection failures arrive as the deploy exceptions thrown by connect and findService; an
     * RMI failure during the call itself is logged and rethrown as ServiceFailureException.
     */
    public Set getInstalledPackages(ServiceDescriptor host)
            throws InvalidAuthenticationException, IOException,
            ServiceFailureException, ServiceNotAvailableException,
            TimeOutExpiredException {

        // Reading SERVER_HOST and SERVICE_NAME from the descriptor happens here, before the try,
        // so a failure at this point needs no shutdown.
        AgentConnectionService agent = new AgentConnectionService(host);

        try {
            agent.connect();
            // Asks the installation agent for the host's environment and returns only its package
            // set.
            return agent.getInstallationAgent().getEnvironment().getPackages();
        }catch(RemoteException exception) {
            this.loggingService.log(1,
                                    new StringBuffer().
                                    append("Unknown RMI error occured  ").
                                    append("while communicating with remote system '").
                                    append(agent.getSystemId()).
                                    append("' service name '").
                                    append(agent.getServiceName()).
                                    append("'.").toString());
            this.loggingService.log(3, "Related exception:", exception);
            throw new ServiceFailureException(exception);
        }finally {
            agent.shutdown();
        }
    }

    /**
     * Same connect, call and shutdown pattern as getInstalledPackages, returning the whole
     * environment reported by the remote installation agent.
     */
    public SystemEnvironment getSystemEnvironment(ServiceDescriptor host)
            throws InvalidAuthenticationException, IOException,
            ServiceFailureException, ServiceNotAvailableException,
            TimeOutExpiredException {

        AgentConnectionService agent = new AgentConnectionService(host);

        try {
            agent.connect();
            return agent.getInstallationAgent().getEnvironment();
        }catch(RemoteException exception) {
            this.loggingService.log(1,
                                    new StringBuffer().
                                    append("Unknown RMI error occured  ").
                                    append("while communicating with remote system '").
                                    append(agent.getSystemId()).
                                    append("' service name '").
                                    append(agent.getServiceName()).
                                    append("'.").toString());
            this.loggingService.log(3, "Related exception:", exception);
            throw new ServiceFailureException(exception);
        }finally {
            agent.shutdown();
        }
    }

    /**
     * Reads the configuration named by descriptor from the remote deploy agent through its
     * Configurable view, using the same per-call connection pattern.
     */
    public Configuration getConfiguration(ServiceDescriptor host,
                                          Descriptor descriptor)
            throws InvalidAuthenticationException, IOException,
            ServiceFailureException, ServiceNotAvailableException,
            TimeOutExpiredException {

        AgentConnectionService agent = new AgentConnectionService(host);

        try {
            agent.connect();
            return agent.getConfigurableAgent().getConfiguration(descriptor);
        }catch(RemoteException exception) {
            this.loggingService.log(1,
                                    new StringBuffer().
                                    append("Unknown RMI error occured  ").
                                    append("while communicating with remote system '").
                                    append(agent.getSystemId()).
                                    append("' service name '").
                                    append(agent.getServiceName()).
                                    append("'.").toString());
            this.loggingService.log(3, "Related exception:", exception);
            throw new ServiceFailureException(exception);
        }finally {
            agent.shutdown();
        }
    }

    /**
     * Lists the names the remote service exposes. There is no RemoteException catch here because
     * getNames already turns closed connections and I/O errors into deploy exceptions; the names
     * are logged and returned in a new HashSet.
     */
    public Set getComponentNames(ServiceDescriptor host)
            throws InvalidAuthenticationException, IOException,
            ServiceFailureException, ServiceNotAvailableException,
            TimeOutExpiredException {

        AgentConnectionService agent = new AgentConnectionService(host);

        try {
            agent.connect();
            Collection names = agent.getNames();
            this.loggingService.log(5,
                                    new StringBuffer().
                                    append("Request for component names from system '").
                                    append(agent.getSystemId()).
                                    append("' returned ").
                                    append(names.size()).
                                    append(" values: \n").
                                    append(names).toString());
            return new HashSet(names);
        }finally {
            agent.shutdown();
        }
    }

    /**
     * Looks up the named component on the remote host and returns its status when it implements
     * ComponentStatusIF. Any other object, or a name the remote side does not know, ends in an
     * exception, and shutdown still runs in every case.
     */
    public StatusContainer getComponentStatus(ServiceDescriptor host,
                                              String componentName)
            throws IllegalArgumentException, InvalidAuthenticationException,
            ServiceFailureException, ServiceNotAvailableException,
            TimeOutExpiredException {

        AgentConnectionService agent = new AgentConnectionService(host);

        try {
            agent.connect();
            Object service = agent.findService(componentName);
            if(service instanceof ComponentStatusIF) {
                return ((ComponentStatusIF)service).getComponentStatus(true);
            }else {
                // Thrown inside the try but not caught there, so it reaches the caller unchanged
                // after the finally block closes the connection.
                throw new IllegalArgumentException("Does not implement ComponentStatusIF.");
            }
        }catch(RemoteException exception) {
            this.loggingService.log(1,
                                    new StringBuffer().
                                    append("Unknown RMI error occured  ").
                                    append("while communicating with remote system '").
                                    append(agent.getSystemId()).
                                    append("' service name '").
                                    append(agent.getServiceName()).
                                    append("'.").toString());
            this.loggingService.log(3, "Related exception:", exception);
            throw new ServiceFailureException(exception);
        }finally {
            agent.shutdown();
        }
    }

    /**
     * Applies each configuration in order over one connection and keeps going after a refusal, so
     * later entries are still sent. The result is true only when every call returned true: for
     * [c1, c2] with c2 refused, c1 is still applied and false is returned. An empty list returns
     * true; a null list throws NullPointerException once connected, and the connection is still
     * closed.
     */
    public boolean setConfiguration(ServiceDescriptor host, List configuration)
            throws FailedPersistanceOperationException,
            InvalidAuthenticationException, ServiceFailureException,
            ServiceNotAvailableException, TimeOutExpiredException {

        boolean success = true;
        AgentConnectionService agent = new AgentConnectionService(host);

        try {
            agent.connect();
            Configuration config = null;
            Iterator iteration = configuration.iterator();
            Configurable cAgent = null;
            while(iteration.hasNext()) {
                config = (Configuration)iteration.next();
                // Fetched again on every pass, so each configuration costs a fresh remote lookup
                // of the deploy agent before it is set.
                cAgent = agent.getConfigurableAgent();

                if(!cAgent.setConfiguration(config)) {
                    success = false;
                }
            }

        }catch(RemoteException exception) {
            this.loggingService.log(1,
                                    new StringBuffer().
                                    append("Unknown RMI error occured  ").
                                    append("while communicating with remote system '").
                                    append(agent.getSystemId()).
                                    append("' service name '").
                                    append(agent.getServiceName()).
                                    append("'.").toString());
            this.loggingService.log(3, "Related exception:", exception);
            throw new ServiceFailureException(exception);
        }finally {
            agent.shutdown();
        }

        return success;
    }

    /**
     * Sends one configuration to the remote agent and returns the agent's own answer, with the
     * same connection handling as the list form.
     */
    public boolean setConfiguration(ServiceDescriptor host, Configuration config)
            throws FailedPersistanceOperationException,
            InvalidAuthenticationException, ServiceFailureException,
            ServiceNotAvailableException, TimeOutExpiredException {

        AgentConnectionService agent = new AgentConnectionService(host);

        try {
            agent.connect();
            return agent.getConfigurableAgent().setConfiguration(config);
        }catch(RemoteException exception) {
            this.loggingService.log(1,
                                    new StringBuffer().
                                    append("Unknown RMI error occured  ").
                                    append("while communicating with remote system '").
                                    append(agent.getSystemId()).
                                    append("' service name '").
                                    append(agent.getServiceName()).
                                    append("'.").toString());
            this.loggingService.log(3, "Related exception:", exception);
            throw new ServiceFailureException(exception);
        }finally {
            agent.shutdown();
        }
    }

    /**
     * Applies a configuration to this server's own settings, chosen by the prefix of the
     * descriptor id: handler timeouts, tool timeouts or default packages. For timeouts, each known
     * name missing from the configuration makes getTimeout throw IllegalArgumentException and is
     * skipped, and success keeps only the answer of the last setTimeout call made. With handlers A
     * and B, A stored true and B absent gives true, while A true and B false gives false. An
     * unknown prefix returns false.
     */
    public boolean setConfiguration(Configuration config) {

        boolean success = false;

        String id = config.getDescriptor().getId();
        if(id.startsWith(Handlers.TIMEOUT_DESCRIPTOR.getId())) {
            String handler = null;
            long timeout = 0;
            for(Iterator iteration = Handlers.ALL_HANDLERS.iterator();
                iteration.hasNext();) {
                handler = (String)iteration.next();

                try {
                    timeout = Handlers.getTimeout(config, handler);
                    // The section names "HANDLERS" and "tools" must match those used in
                    // getConfiguration, or values written here are not found when read back.
                    success = this.serverConfig.setTimeout("HANDLERS",
                                                           handler,
                                                           timeout);

                }catch(IllegalArgumentException exception) {
                }
            }
        }else if(id.startsWith(Tools.TIMEOUT_DESCRIPTOR.getId())) {
            String tool = null;
            long timeout = 0;
            for(Iterator iteration = Tools.ALL_TOOLS.iterator();
                iteration.hasNext();) {
                tool = (String)iteration.next();

                try {
                    timeout = Tools.getTimeout(config, tool);
                    success = this.serverConfig.setTimeout("tools",
                                                           tool,
                                                           timeout);
                }catch(IllegalArgumentException exception) {
                }
            }
        }else if(id.startsWith(Packages.PACKAGE_DEFAULTS.getId())) {
            // The operating system comes from the descriptor and the package set from the
            // configuration's contents; their pairing replaces the stored defaults for that
            // system.
            OperatingSystem os = Packages.getOperatingSystem(config.getDescriptor());
            Set packages = Packages.getPackages(config);
            success = this.serverConfig.setDefaultPackages(os, packages);
        }

        return success;
    }

    /**
     * Builds this server's configuration for the descriptor's prefix. For timeouts, only the names
     * ServerConfiguration has defined are added, so a server with none set returns an empty
     * configuration rather than zeros. An unknown prefix throws IllegalArgumentException, unlike
     * setConfiguration, which returns false.
     */
    public Configuration getConfiguration(Descriptor descriptor) {

        Configuration config = null;

        String id = descriptor.getId();
        if(id.startsWith(Handlers.TIMEOUT_DESCRIPTOR.getId())) {
            config = new DefaultConfiguration(Handlers.TIMEOUT_DESCRIPTOR);
            String handler = null;
            long timeout = 0;
            for(Iterator iteration = Handlers.ALL_HANDLERS.iterator();
                iteration.hasNext();) {
                handler = (String)iteration.next();
                if(this.serverConfig.isTimeoutDefined("HANDLERS",
                                                      handler)) {
                    timeout = this.serverConfig.getTimeout("HANDLERS",
                                                           handler);
                    Handlers.setTimeout(config, handler, timeout);
                }
            }
        }else if(id.startsWith(Tools.TIMEOUT_DESCRIPTOR.getId())) {
            config = new DefaultConfiguration(Tools.TIMEOUT_DESCRIPTOR);
            String tool = null;
            long timeout = 0;
            for(Iterator iteration = Tools.ALL_TOOLS.iterator();
                iteration.hasNext();) {
                tool = (String)iteration.next();
                if(this.serverConfig.isTimeoutDefined("tools",
                                                      tool)) {
                    timeout = this.serverConfig.getTimeout("tools",
                                                           tool);
                    Tools.setTimeout(config, tool, timeout);
                }
            }
        }else if(id.startsWith(Packages.PACKAGE_DEFAULTS.getId())) {
            OperatingSystem os = Packages.getOperatingSystem(descriptor);
            Set packages = this.serverConfig.getDefaultPackages(os);
            // Packs the stored default packages for that operating system into a configuration
            // through the Packages helper.
            config = Packages.getPackageConfig(os, packages, false);
        }else {
            throw new IllegalArgumentException("Invalid descriptor");
        }

        return config;
    }

    /**
     * Normalizes the environment's id and writes it back with setId, returning the same object
     * rather than a copy, so the caller's environment is changed.
     */
    public SystemEnvironment validateSystemIpAddress(SystemEnvironment sysEnv)
            throws IllegalArgumentException {
        if(sysEnv == null) {
            throw new IllegalArgumentException("SystemEnvironment parameter may not be null.");
        }//end if

        // validate SystemId
        SystemId sysId = this.validateSystemIpAddress(sysEnv.getId());
        // set it in SystemEnvironment
        sysEnv.setId(sysId);

        return sysEnv;
    }

    /**
     * Another name for validateSystemIpAddress(SystemId), with the same null, demo and lookup
     * behaviour.
     */
    public SystemId validateId(SystemId sysId)
            throws IllegalArgumentException {
        return validateSystemIpAddress(sysId);
    }

    /**
     * Looks up the ID of a demo host by its host name and caches it.
     */
    public SystemId demoValidateSystemIpAddress(SystemId sysId) throws IllegalArgumentException {


        // No null check of its own: it reads the host name at once, so a null sysId throws
        // NullPointerException; the normal path reaches here only after that check. An id whose
        // address is already set is still remapped by its host name.
        String hostname = sysId.getHostName();

        // Cache hits return the stored id without calling DemoHostsInfo again; the demo ids share
        // this cache with real DNS results.
        synchronized(this.hostnameToIpMap ) {
            if( this.hostnameToIpMap.containsKey( hostname )){
                return (SystemId) this.hostnameToIpMap.get( hostname );
            }//end if
        }//end synchronized

        // The lookup runs outside the lock, so two threads missing at the same time may both call
        // DemoHostsInfo, and the later put replaces the earlier one.
        SystemId tmpSystemId = DemoHostsInfo.getSystemId( hostname );
        synchronized(this.hostnameToIpMap ) {
            this.hostnameToIpMap.put( hostname, tmpSystemId );
        }//end synchronized
        return  tmpSystemId;
    }

    /**
     * Turns a SystemId into one that carries an address. A null id throws, demo mode defers to the
     * demo lookup, and an id with its address set is returned unchanged. Otherwise the host name
     * is required, "localhost" in any case is replaced by the local machine's name, and the cache
     * is checked before DNS. For "localhost" on a machine whose name resolves to nodeA, a miss
     * calls getByName("nodeA") and caches new SystemId(bytes, "nodeA") under "nodeA", so later
     * "nodeA" or "localhost" requests hit the cache.
     */
    public SystemId validateSystemIpAddress(SystemId sysId)
            throws IllegalArgumentException {
        if(sysId == null) {
            throw new IllegalArgumentException("SystemId parameter may not be null.");
        }//end if
        if( isDemoOn() ){
            System.out.println();
            return demoValidateSystemIpAddress( sysId );
        }//end if

        if(sysId.isIpAddressSet()) {
            return sysId;
        }//end if
        if(!sysId.isHostNameSet()) {
            throw new IllegalArgumentException(
                    "Host name is not set, cannot lookup ip address.");
        }//end if
        String hostname = sysId.getHostName();

        // now, try to get the name of the localhost if necessary
        if(hostname.equalsIgnoreCase("localhost")) {
            try {
                hostname = InetAddress.getLocalHost().getHostName();
            }catch(UnknownHostException exception) {
                this.loggingService.log(1,
                                        new StringBuffer().
                                        append("Failed to identify hostname '").
                                        append(hostname).
                                        append("'. This may be due to a DNS ").
                                        append("lookup failure.").toString());
                this.loggingService.log(3, "Related exception:",
                                        exception);
                throw new IllegalArgumentException(
                        "Could not get IP for host name: " + hostname);
            }

        }//end if

        InetAddress address = null;
        // Cache keys are the exact host name strings, so "NodeA" and "nodea" are separate entries,
        // each with its own DNS lookup.
        synchronized(this.hostnameToIpMap) {
            if(this.hostnameToIpMap.containsKey(hostname)) {
                return (SystemId)this.hostnameToIpMap.get(hostname);
            }
        }//end synchronized

        try {
            // Name resolution runs outside the lock so a slow lookup does not block other threads
            // reading the cache; two threads may both resolve the same name and the later put
            // wins.
            address = InetAddress.getByName(hostname);
        }catch(UnknownHostException exception) {
            this.loggingService.log(1,
                                    new StringBuffer().
                                    append("Failed to identify hostname '").
                                    append(hostname).
                                    append("'. This may be due to a DNS ").
                                    append("lookup failure.").toString());
            this.loggingService.log(3, "Related exception:",
                                    exception);
            throw new IllegalArgumentException(
                    "Could not get IP for host name: " + hostname);
        }//end try

        // Raw address bytes in network order: four for IPv4 and sixteen for IPv6.
        byte[] bytes = address.getAddress();
        SystemId systemId = new SystemId(bytes, hostname);
        synchronized(this.hostnameToIpMap) {
            this.hostnameToIpMap.put(hostname, systemId);
        }//end synchronized
        return systemId;
    }

    /**
     * One-shot hand-off of an ActionResult from the thread calling notify to the thread blocked in
     * getResult. It is an inner class so getResult can deregister its system from the enclosing
     * server, and its private constructor leaves registerForNotify as the only place that creates
     * one.
     */
    public class ResultNotification {
        private ActionResult result;

        private SystemId system;

        private ResultNotification(SystemId aSystem) {
            this.system = aSystem;
        }

        /**
         * Returns at once if the result has already arrived, so a notify that comes before this
         * call is not lost; otherwise it waits once for up to timeout milliseconds. A timeout of 0
         * makes Object.wait wait until notified, and a negative value makes wait throw
         * IllegalArgumentException. A missing result or an interrupt both become
         * TimeOutExpiredException.
         */
        public ActionResult getResult(long timeout)
                throws TimeOutExpiredException {
            try {
                synchronized(this) {
                    if(this.result == null) {
                        this.wait(timeout);
                    }
                    if(this.result == null) {
                        throw new TimeOutExpiredException("No action return");
                    }else {
                        return this.result;
                    }
                }
            }catch(InterruptedException exception) {
                throw new TimeOutExpiredException("Failed to get action", exception);
            }finally {
                // Runs on every exit, after this entry's lock is released, so the registry lock is
                // never taken while this lock is held; notify takes them in the opposite order,
                // registry first.
                deregisterForNotify(this.system);
            }
        }

        /**
         * Rejects null with IllegalStateException and otherwise overwrites any earlier result;
         * notifyAll wakes every thread waiting in getResult on this entry.
         */
        private void setResult(ActionResult aResult) {
            synchronized(this) {
                if(aResult == null) {
                    throw new IllegalStateException("Result previously set.");
                }
                this.result = aResult;
                this.notifyAll();
            }
        }
    }

    /**
     * Wraps one connection to a remote deploy agent for a single request. The constructor only
     * reads the host and service name; connect must succeed before findService or getNames use
     * remoteService, and shutdown is always safe because it skips a connection that was never
     * made.
     */
    private class AgentConnectionService {
        private ServiceDescriptor agentDescriptor;

        private String systemId;

        private String serviceName;

        private ConnectionService remoteService;

        public AgentConnectionService(ServiceDescriptor descriptor) {
            this.agentDescriptor = descriptor;
            this.systemId = descriptor.getStringValue("SERVER_HOST");
            this.serviceName = descriptor.getStringValue("SERVICE_NAME");
        }

        /**
         * Contacts the remote service with the server's default timeout and maps each failure to a
         * deploy exception: refusal becomes InvalidAuthenticationException, an unreachable service
         * ServiceNotAvailableException, a timeout TimeOutExpiredException, and any other
         * IOException ServiceFailureException. Each failure is logged with host and service name
         * first.
         */
        public void connect()
                throws InvalidAuthenticationException,
                ServiceFailureException, ServiceNotAvailableException,
                TimeOutExpiredException {

            try {
                this.remoteService = connectionService.contact(this.systemId,
                                                               this.serviceName,
                                                               defaultConnectionTimeout);
            }catch(ServiceConnectionRefused exception) {
                loggingService.log(5,
                                   new StringBuffer().append(
                        "Unable to be authenicated  by agent on ").append(
                        "remote system '").append(this.systemId).append(
                        "' service name '").append(this.serviceName).append("'.").
                                   toString());
                loggingService.log(7, "Related exception:",
                                   exception);
                throw new InvalidAuthenticationException(exception);
            }catch(ServiceConnectionUnavailable exception) {
                loggingService.log(5,
                                   new StringBuffer().append(
                        "Unable to find agent on ").append(
                        " remote system '").append(this.systemId).append(
                        "' service name '").append(this.serviceName).append(
                        "'. Time out value was '").append(defaultConnectionTimeout).
                                   append("' milliseconds.").toString());
                loggingService.log(5,
                                   new StringBuffer().append(
                        "Exception message '").append(exception.getMessage()).
                                   toString());
                loggingService.log(7, "Related exception:",
                                   exception);
                throw new ServiceNotAvailableException(exception);
            }catch(ServiceTimeoutException exception) {
                loggingService.log(5,
                                   new StringBuffer().append(
                        "Timed out attempting to ").append(
                        " contact remote system '").append(this.systemId).append(
                        "' service name '").append(this.serviceName).append(
                        "'. Time out value was '").append(defaultConnectionTimeout).
                                   append("' milliseconds.").toString());
                loggingService.log(7, "Related exception:",
                                   exception);
                throw new TimeOutExpiredException(exception);
            }catch(IOException exception) {
                loggingService.log(1,
                                   new StringBuffer().append(
                        "Unknown I/O error occured  ").append(
                        "on remote system '").append(this.systemId).append(
                        "' service name '").append(this.serviceName).append("'.").
                                   toString());
                loggingService.log(3, "Related exception:",
                                   exception);
                throw new ServiceFailureException(exception);
            }
        }

        /**
         * Looks up a named object on the connected service. An IllegalArgumentException becomes
         * ServiceFailureException, while an IllegalStateException, logged as a connection closed
         * unexpectedly, becomes InvalidAuthenticationException.
         */
        private Object findService(String serviceName)
                throws InvalidAuthenticationException,
                ServiceFailureException, ServiceNotAvailableException,
                TimeOutExpiredException {

            try {
                return this.remoteService.find(serviceName);
            }catch(IllegalArgumentException exception) {
                loggingService.log(3,
                                   new StringBuffer().append(
                        "Unable to find deploy agent ").append(
                        " interface on remote system '").append(this.systemId).append(
                        "' service name '").append(this.serviceName).append("'.").
                                   toString());
                loggingService.log(7, "Related exception:",
                                   exception);
                throw new ServiceFailureException(exception);
            }catch(IllegalStateException exception) {
                loggingService.log(3,
                                   new StringBuffer().append(
                        "Connection unexpectedly closed ").append(
                        "on remote system '").append(this.systemId).append(
                        "' service name '").append(this.serviceName).append("'.").
                                   toString());
                loggingService.log(7, "Related exception:",
                                   exception);
                throw new InvalidAuthenticationException(exception);
            }catch(IOException exception) {
                loggingService.log(1,
                                   new StringBuffer().append(
                        "Unknown I/O error occured  ").append(
                        "on remote system '").append(this.systemId).append(
                        "' service name '").append(this.serviceName).append("'.").
                                   toString());
                loggingService.log(3, "Related exception:",
                                   exception);
                throw new ServiceFailureException(exception);
            }
        }

        /**
         * Looks up the deploy agent again and casts it to Configurable; an object of another type
         * is logged and reported as ServiceFailureException rather than escaping as a
         * ClassCastException.
         */
        public Configurable getConfigurableAgent()
                throws InvalidAuthenticationException,
                ServiceFailureException, ServiceNotAvailableException,
                TimeOutExpiredException {

            try {
                return (Configurable)getDeployAgent();
            }catch(ClassCastException exception) {
                loggingService.log(1,
                                   "Failed to obtain deploy agent remote interface.");
                loggingService.log(3, "Related exception:", exception);
                throw new ServiceFailureException(exception);
            }
        }

        /**
         * The deploy agent is registered under the fixed name "DeployAgentComponent"; the typed
         * getters below all go through this lookup.
         */
        private Object getDeployAgent()
                throws InvalidAuthenticationException,
                ServiceFailureException, ServiceNotAvailableException,
                TimeOutExpiredException {
            return findService("DeployAgentComponent");
        }

        /**
         * Lists the names the connected service exposes, mapping a closed connection and I/O
         * errors the same way findService does.
         */
        public Collection getNames()
                throws InvalidAuthenticationException,
                ServiceFailureException, ServiceNotAvailableException,
                TimeOutExpiredException {

            try {
                return this.remoteService.getNames();
            }catch(IllegalStateException exception) {
                loggingService.log(3,
                                   new StringBuffer().append(
                        "Connection unexpectedly closed ").append(
                        "on remote system '").append(this.systemId).append(
                        "' service name '").append(this.serviceName).append("'.").
                                   toString());
                loggingService.log(7, "Related exception:",
                                   exception);
                throw new InvalidAuthenticationException(exception);
            }catch(IOException exception) {
                loggingService.log(1,
                                   new StringBuffer().append(
                        "Unknown I/O error occured  ").append(
                        "on remote system '").append(this.systemId).append(
                        "' service name '").append(this.serviceName).append("'.").
                                   toString());
                loggingService.log(3, "Related exception:",
                                   exception);
                throw new ServiceFailureException(exception);
            }
        }

        /**
         * Same lookup and cast-failure handling as getConfigurableAgent, for the installation view
         * of the agent.
         */
        public InstallationIF getInstallationAgent()
                throws InvalidAuthenticationException,
                ServiceFailureException, ServiceNotAvailableException,
                TimeOutExpiredException {

            try {
                return (InstallationIF)getDeployAgent();
            }catch(ClassCastException exception) {
                loggingService.log(1,
                                   "Failed to obtain deploy agent remote interface.");
                loggingService.log(3, "Related exception:", exception);
                throw new ServiceFailureException(exception);
            }
        }

        /**
         * Same lookup and cast-failure handling as getConfigurableAgent, for the service control
         * view of the agent.
         */
        public ServiceControlIF getServiceControlAgent()
                throws InvalidAuthenticationException,
                ServiceFailureException, ServiceNotAvailableException,
                TimeOutExpiredException {

            try {
                return (ServiceControlIF)getDeployAgent();
            }catch(ClassCastException exception) {
                loggingService.log(1,
                                   "Failed to obtain deploy agent remote interface.");
                loggingService.log(3, "Related exception:", exception);
                throw new ServiceFailureException(exception);
            }
        }

        public String getServiceName() {
            return this.serviceName;
        }

        public String getSystemId() {
            return this.systemId;
        }

        /**
         * Closes the connection if connect set one. A close failure is only logged, so when this
         * runs in a caller's finally block it does not replace the exception already on its way
         * out.
         */
        public void shutdown() {
            try {
                if(this.remoteService != null) {
                    this.remoteService.close();
                }
            }catch(IOException exception) {
                loggingService.log(1,
                                   new StringBuffer().append(
                        "Unknown I/O error occured  ").append(
                        "on remote system '").append(this.systemId).append(
                        "' service name '").append(this.serviceName).append("'.").
                                   toString());
                loggingService.log(3, "Related exception:",
                                   exception);
            }
        }
    }
}
