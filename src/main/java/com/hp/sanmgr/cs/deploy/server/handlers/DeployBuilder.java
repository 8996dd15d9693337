package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployAction;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.Parameters;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.config.Agent;
import com.hp.sanmgr.cs.deploy.common.messages.ConfigureAgent;
import com.hp.sanmgr.cs.deploy.common.messages.ControlAgent;
import com.hp.sanmgr.cs.deploy.common.messages.SystemMessage;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.deploy.common.util.SystemKeyFactory;
import com.hp.sanmgr.cs.deploy.manifest.PackageManifest;
import com.hp.sanmgr.cs.deploy.record.EnvironmentDatabase;
import com.hp.sanmgr.cs.deploy.record.HistoricRecord;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.server.ServerConfiguration;
import com.hp.sanmgr.cs.deploy.server.util.UpdateAnalysis;
import com.hp.sanmgr.cs.deploy.server.util.UpdatePlan;
import com.hp.sanmgr.cs.deploy.toolkit.DeployToolkit;
import com.hp.sanmgr.cs.harvester.handlers.ActionHandler;
import com.hp.sanmgr.cs.harvester.handlers.PendingSequence;
import com.hp.sanmgr.cs.harvester.messages.Message;
import com.hp.sanmgr.cs.harvester.modules.SimpleBuilder;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.NamedLoggingService;
import com.hp.sanmgr.cs.util.resources.ResourceDirectory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This module provides the capability to convert control messages into
 * action handlers.
 */
public class DeployBuilder extends SimpleBuilder{

    /**
     * This is the name of the system property read for the agent's domain name.
     */
    public static final String DOMAIN_NAME = "DOMAIN";

    /* this is the identifier given to the update handler */
    public static final String UPDATE_HANDLER  = "Package update";

    /* this is the identifier given to the configuration handlers */
    public static final String CONFIG_HANDLER  = "Agent configuration";

    /* this is identifier given to the identification handler */
    public static final String SYSTEM_ID_HANDLER = "System identification";

    /**
     * This is the name used to look up the deployment server in the connection service.
     */
    public static final String DEPLOY_SERVER    = "CSDeployServer";

    /* this is a flag to indicate that legacy deployment files should be
     * overwritten.
     */
    public static final String OVERWRITE = "overwrite";

    private static final List FRAMEWORK_PACKAGES = Arrays.asList(new Object[]{
        "HPOVSAMJR",
        "HPOVSAMHA"
    });

    /* this provides a handle to the remote interface */
    private DeployServer          server;
    private EventService          eventSrv;
    private PackageManifest       packageManifest;
    private String                mgmtRuid;
    private ResourceDirectory     directory;
    private ServiceDescriptor     serviceDesc;
    private EnvironmentDatabase   environmentDatabase;
    private ServerConfiguration   serverConfig;

    /**
     * Creates an instance of the deployment event builder.
     * @param serverConfig specifies the server configuration.
     * @param serverServiceDescriptor specifies the service descriptor
     * for the deployment server.
     * @param connectionService is the connection service that provides
     * access to the remote interface of the deployment server.
     * @param eventService is the event service that the builder will
     * use to subscribe to and unsubscribe from topics.
     * @param loggingService is the logging service that will be used
     * by the event builder and any handlers it creates.
     * @param deployToolkit is the jar file representation for the
     * deployment toolkit.
     * @param histRecord is the way that the historic record of updates
     * is managed.
     * @param manifest specifies the manifest of available packages.
     * @param environDb is the environment database used to retain information
     * about existing and historic systems.
     * @param msRuid is the RUID assigned to this management server.
     */
    public DeployBuilder(ServerConfiguration serverConfig,
                         ServiceDescriptor serverServiceDescriptor,
                         ConnectionService connectionService,
                         EventService eventService,
                         LoggingService loggingService,
                         DeployToolkit deployToolkit,
                         HistoricRecord histRecord,
                         PackageManifest manifest,
                         EnvironmentDatabase environDb,
                         String msRuid) {
        super(connectionService, eventService, loggingService,
              msRuid, 0);

        // this is the actual service descriptor used to start the
        // deployment server.
        serviceDesc        = serverServiceDescriptor;

        eventSrv           = eventService;

        // this needs to be the package manifest used by the builder
        // so that the available packages can be determined.
        packageManifest    = manifest;
        mgmtRuid           = msRuid;

        environmentDatabase = environDb;

        // SystemKeyFactory is registered in the directory returned by getInstance. Each new
        // builder defines it again under the same name.
        directory = ResourceDirectory.getInstance();

        // define the system key factory so that we can get new instances
        // of key classes to read/write persistent data for identified
        // systems.
        directory.define("SystemKeyFactory", new SystemKeyFactory());

        this.serverConfig = serverConfig;
    } // Constructor

    /**
     * Provides a way to configure the agent on a specified system.
     * @param system identifies the target system to be configured.
     * @param actionName is the name/description provided by the creator.
     * @param addAccess is an indication of whether access to the server
     * should be added to the agent.
     * @param agentFramework is an indication of whether the agent should
     * be removed in its entirety.
     * @param restartAgent is an indication of whether the agent should
     * be restarted.
     * @param startAgent indicates whether the agent should be started.
     * @param stopAgent indicates whether the agent should be stopped.
     * @param updateCommIp indicates whether the IP address that the
     * agent communicates with should be updated.
     * @param configServerId indicates whether the server ruid should
     * be updated.
     * @param configDomain indicates whether the domain names should
     * be updated.
     * @param configRegistry indicates whether the discovery registry
     * should be updated.
     * @param config a list of configuration elements to be managed by the
     * handler being constructed.
     * @return an action handler capable of configuring the agent.
     */
    private ActionHandler configAgent(SystemEnvironment system,
                                      String            actionName,
                                      boolean           addAccess,
                                      boolean           agentFramework,
                                      boolean           restartAgent,
                                      boolean           startAgent,
                                      boolean           stopAgent,
                                      boolean           updateCommIp,
                                      boolean           configServerId,
                                      boolean           configDomain,
                                      boolean           configRegistry,
                                      List              config) {

        LoggingService        loggingService;
        List                  contentHandlers;
        AbstractDeployContentHandler contentHandler;
        List                  configuration;

        // identify the logging service, this requires a bit of
        // info from the system.
        loggingService = getLoggingService(CONFIG_HANDLER, system);

        contentHandlers = new LinkedList();

        // combine the given configuration objects with those
        // requested by the other parameters.
        configuration = new LinkedList(config);
        configuration.addAll(getConfiguration(configServerId, configRegistry));

        // the first step of the handler is to make sure that everything
        // is stopped, regardless of what may have been specified
        // in the parameters.
        contentHandler = new AgentConfig(system,
                                         loggingService,
                                         getDeployServer(),
                                         1,
                                         false,  // don't disable framework
                                         false,  // don't stop agent
                                         false,  // don't shutdown
                                         new LinkedList(),
                                         true,   // execute tool
                                         new LinkedList(),
                                         false); // overwrite
        contentHandlers.add(contentHandler);

        // next let's see if we need to add the server name to the
        // mgmt stations security
        if (startAgent || updateCommIp || addAccess) {
            String commIp = getCommIpAddress(system);
            contentHandler = new ToolConfig(system,
                                            loggingService,
                                            getDeployServer(),
                                            addAccess,
                                            getServerIpAddress(),
                                            updateCommIp,
                                            commIp,
                                            startAgent,
                                            false, // don't shutdown
                                            updateCommIp,
                                            true);  // overwrite
            contentHandlers.add(contentHandler);
        } // if

        // next, if any configuration was requested then execute the
        // configuration tool.
        if (restartAgent || stopAgent || agentFramework ||
            (configuration.size() > 0) || configDomain) {

            List domainNames = new LinkedList();
            
            // get the domain names to be configured 
            if (configDomain){
                domainNames.addAll(getDomainNames());
            }
            
            // start XReg and perform all requested configuration.
            contentHandler = new AgentConfig(system,
                                             loggingService,
                                             getDeployServer(),
                                             0,
                                             agentFramework,
                                             stopAgent,
                                             restartAgent,
                                             configuration,
                                             true,
                                             domainNames,
                                             true); // overwrite
            contentHandlers.add(contentHandler);

        } // end if at least one config parm specified

        // this step is to to identify the remote system.
        contentHandler = new IdentifySystem(system,
                                            getDeployServer(),
                                            loggingService);
        contentHandlers.add(contentHandler);

        return createActionHandler(contentHandlers,
                                   loggingService,
                                   actionName,
                                   CONFIG_HANDLER,
                                   system,
                                   getHandlerTimeout("CONFIG"));
        
    }

    /**
     * Tries to resolve the handler timeout from a ServerConfiguration object.
     * If the mapping can not be found, a default value will be returned.
     */
    private long getHandlerTimeout(String handlerType) {
    
         // serverConfig signals a missing HANDLERS entry with IllegalArgumentException. The keys
         // used in this class are CONFIG, UPDATE and SYSTEMID.
         try {
             return serverConfig.getTimeout("HANDLERS", handlerType);
         }
         catch (IllegalArgumentException exception) {
    
             getLoggingService().log(3,new StringBuffer()
                 .append("Failed to retrieve time out value for deployment handler '")
                 .append(handlerType)
                 .append("'. Using default timeout ")
                 .append("value.").toString());  
              // The -1 fallback is passed on as is and multiplied by the handler count in
              // createActionHandler.
              return -1L;       
         }
    } 

    /**
     * Creates an action handler capable of installing the agent framework.
     * @param system is the target system.
     * @param actionName is the name assigned by the entity creating the
     * action.
     */
    private ActionHandler frameworkInstall(SystemEnvironment system,
                                           String actionName) {

        List installPackages = getFrameworkDefaults(system, "INSTALL");

        // The framework package list is passed as the install collection, and the remove and
        // update collections are empty.
        ActionHandler handler = updateInstallation(system,
                                                   actionName,
                                                   installPackages,
                                                   new LinkedList(),
                                                   new LinkedList());
        return handler;
    }

    /**
     * Creates an action handler capable of uninstalling the agent framework.
     * @param system is the target system.
     * @param actionName is the name assigned by the entity creating the
     * action.
     */
    private ActionHandler frameworkUninstall(SystemEnvironment system,
                                             String actionName) {

        List removePackages = new LinkedList();
        List installPackages = getFrameworkDefaults(system, "REMOVE");
        Iterator iteration;
        Iterator packageIterator;
        Update update;
        InstallPackage uPackage;
        boolean found;

        // need to only include the install packages that actually exist
        // on the system.
        iteration = installPackages.iterator();

        while (iteration.hasNext()) {

            update = (Update)iteration.next();

            uPackage = update.getPackage();

            // now check to see if the install package is installed
            packageIterator = system.getPackages().iterator();
            found = false;
            while (packageIterator.hasNext() && !found) {

                InstallPackage iPackage = (InstallPackage)packageIterator.next();

                // Packages are matched by id only, and the installed version is ignored. Framework
                // packages absent from the system are dropped, so the removal list may be empty.
                if (iPackage.getId().equals(uPackage.getId())) {
                    found = true;
                }

            } // while

            if (found) {
                removePackages.add(update);
            }

        } // while - while more packages to remove

        // create the uninstall action handler
        ActionHandler handler = updateInstallation(system,
                                                   actionName,
                                                   new LinkedList(),
                                                   removePackages,
                                                   new LinkedList());

        return handler;

    }

    private String getCommIpAddress(SystemEnvironment system) {

        String commIp;

        // A CommIP property takes precedence over the address held in the system id.
        commIp = system.getProperties().get("CommIP");

        if (commIp == null) {
            return system.getId().getIpAddressName();
        } else {
            return commIp;
        } // else

    }

    /**
     * Gets the collections of configuration objects as required by the
     * configure messages for updating the RUID and discovery modules.
     */
    private List getConfiguration(boolean configServerId, boolean configRegistry){
        List configuration = new LinkedList();

        // Without the management server's RUID, the agent has no way to identify the management
        // station, so this entry is added only on request.
        if (configServerId) {

            // have to provide the management station id, otherwise
            // there is no way to identify the management station.
            configuration.add(Agent.getServerIdConfig(mgmtRuid));
        }

        // if specified, add the discovery modules to be configured
        if (configRegistry){
            Map discoveryModules = serverConfig.getDiscoveryModules();
            configuration.add(Agent.getDiscoveryModuleConfig(discoveryModules));
        }

        return configuration;
    }

    /**
     * Gets the remote interface to the deployment server. If this is
     * the first time the interface is needed, the interface is looked
     * up in the connection service.
     */
    private DeployServer getDeployServer() {

        // The interface is looked up once and cached. If the lookup fails, the field stays null
        // and the next call tries again. Callers get an IllegalStateException rather than the
        // IOException.
        if (server == null) {
            try {
                server = (DeployServer)getConnectionService().find(DEPLOY_SERVER);
            } catch (IOException exception) {
                getLoggingService().log(1,
                                        "Failed to get deploy server interface.");
                getLoggingService().log(3,
                                        "Related exception:",
                                        exception);
                throw new IllegalStateException("Unable to deploy server interface.");
            }
        } // if

        return server;
    }

    private List getDomainNames() {
        
        // get the domain name
        List domainNames = new LinkedList();
        // The domain comes from the DOMAIN system property and defaults to DEFAULT_DOMAIN. It is
        // trimmed, and the returned list always holds exactly one name.
        String domainName = System.getProperty(DOMAIN_NAME);
        if (domainName == null) {
            domainName = "DEFAULT_DOMAIN";
        }
       
        domainNames.add(domainName.trim());
        
        return domainNames;
    }

    /**
     * This processes the package manifest to detect all packages that
     * contain agent framework components.
     * @param system specifies the system where the packages are installed.
     * @param operation specifies the name of the operation that is to be
     * performed.
     * @return a list of updates for all framework packages.
     */
    private List getFrameworkDefaults(SystemEnvironment system, String operation) {

        InstallPackage iPackage;
        Update         install;
        List           installations = new LinkedList();
        Iterator       iteration;
        Collection     packages;

        // only the OS of the specified system is checked. Clients must
        // make sure that the correct OS is passed in.
        Pattern frameworkPattern =
            serverConfig.getAgentFrameworkIdPattern(system.getOperatingSystem());

        // get the packages for the system OS, this will ensure that the correct
        // packages are installed.
        packages = packageManifest.getPackages(system.getOperatingSystem());

        iteration = packages.iterator();
        while (iteration.hasNext()) {
            iPackage = (InstallPackage)iteration.next();

            // The whole package id must match the pattern, since matches() is used rather than
            // find().
            if (frameworkPattern.matcher(iPackage.getId()).matches() == true) {
                // The version is relaxed to ANY_VERSION, so the update applies to whatever version
                // is installed.
                iPackage = new InstallPackage(iPackage,
                                              Version.ANY_VERSION);
                install = new Update(iPackage,
                                     operation,
                                     new Parameters());
                installations.add(install);
            } // if - package is a framework package
        } // while

        return installations;

    } // getFrameworkDefaults

    /**
     * Gets a logging service that uses a name that is associated with
     * a specific system.
     * @param type is a brief description of the type of handler involved.
     * @param system specifies the system with which the name will be
     * associated.
     * @return a logging service that adds the prefix to the name.
     */
    private LoggingService getLoggingService(String type, SystemEnvironment system) {

        String prefix;
        String postfix;

        // For example, the configuration handler's prefix reads "Agent configuration for system
        // '", then the printed id, then "'. ". The same prefix is given to every content handler
        // of that action.
        prefix = new StringBuffer()
            .append(type)
            .append(" for system '")
            .append(system.getId())
            .append("'. ").toString();
        postfix = "";

        return new NamedLoggingService(getLoggingService(), prefix, postfix);
    }

    /**
     * Resolves all IP addresses associated with the server.
     * @return a collection of IP addresses (String objects) that resolve
     * to the IP address of the local server; never returns null.
     */
    private Collection getServerIpAddress() {

        // A Set is used so that an address reached through more than one host name is listed once.
        // getAllByName on the address string from JCoreFramework returns that address, plus any
        // others it resolves to.
        Set serverIpAddresses = new HashSet();

        // get the address for all possible host names. this will be
        // from jcore and the java.net.InetAddress.
        try {

            // resolution is performed to allow for multiple IP addresses
            // for same host name.
            InetAddress[] addresses;
            String        jcoreName;
            String        serverName;

            jcoreName = JCoreFramework.getLocalHost().getHostAddress();
            serverIpAddresses.add(jcoreName);

            addresses = InetAddress.getAllByName(jcoreName);
            for (int x=0; x < addresses.length; x++) {

                serverName = addresses[x].getHostAddress();
                serverIpAddresses.add(serverName);
            }

            InetAddress localHost = InetAddress.getLocalHost();
            addresses = InetAddress.getAllByName(localHost.getHostName());
            for (int x=0; x < addresses.length; x++) {
                serverName = addresses[x].getHostAddress();
                serverIpAddresses.add(serverName);
            }

        } catch (UnknownHostException exception) {
            getLoggingService().log(1,
                                    "Unable to resolve the IP address of the local server.");
            getLoggingService().log(3,
                                    "Related exception:",
                                    exception);
            // Any resolution failure aborts building the handler, since ToolConfig needs these
            // addresses.
            throw new IllegalStateException("Unable to get server IP address");
        } // catch

        getLoggingService().log(7,
                                new StringBuffer()
                                .append("All IP addresses associated ' ")
                                .append("with server: '")
                                .append(serverIpAddresses)
                                .append("'.").toString());

        return serverIpAddresses;

    }

    private List getUpdateHandlers(SystemEnvironment system, List updates) {

        // this method breaks any collection if indivudual packages into
        // seperate content handlers.
        List                  handlers = new LinkedList();
        Update                update;
        List                  updateList;
        AbstractDeployContentHandler contentHandler;
        Iterator              iteration;

        iteration = updates.iterator();
        while (iteration.hasNext()) {
            update = (Update)iteration.next();

            updateList = new LinkedList();
            updateList.add(update);

            // this creates a content handler for a single update.
            contentHandler = new ToolPackageUpdate(system,
                                                   getLoggingService(),
                                                   getDeployServer(),
                                                   updateList,
                                                   false);
            handlers.add(contentHandler);
        } // while - while more updates

        return handlers;
    }

    /**
     * This processes messages received from the remote host. This is the
     * implementation of the builder interface and enables the builder
     * to identify those messages it can process.
     * @param message is a message from the host.
     * @return an action handler if the message is understood by this
     * builder else the result of the parent builder.
     */
    protected ActionHandler handleMessage(Message message) {

        String                    actionName;
        Collection                installPackages;
        Collection                removePackages;
        Collection                updatePackages;
        UpdateInstallation        updateMessage;
        ConfigureAgent            configMessage;
        ControlAgent              controlMessage;
        SystemMessage             systemMessage;
        SystemEnvironment         system;
        List                      configuration;
        boolean                   updateIpComm;
        boolean                   addAccess;

        actionName = message.getMessage();

        // the first thing we see if the message is one of the 'system' messages.
        if ((message.getTopic() & 0xf0000000000000L) != 0L) {
            systemMessage = (SystemMessage)message;

            if (message.getTopic() == 4503599627370496L) {
                return identifySystem(systemMessage);
            } // end if identify

        } // if - system message else
        else if ((message.getTopic() & 0xf00000000000000L) != 0L) {

            // All three update collections are read before the exact topic is tested. Only the
            // package update topic uses them.
            updateMessage  = (UpdateInstallation)message;
            system         = validateEnvironment(updateMessage.getSystemEnvironment());

            // get the different sets of updates
            installPackages = updateMessage.getUpdates("INSTALL");
            removePackages  = updateMessage.getUpdates("REMOVE");
            updatePackages  = updateMessage.getUpdates("UPGRADE");

            if (message.getTopic() == 144115188075855872L) {
                return frameworkInstall(system, actionName);
            } // end if install agent framework

            if (message.getTopic() == 288230376151711744L) {
                return frameworkUninstall(system, actionName);
            } // end if remove agent framework

            if (message.getTopic() == 72057594037927936L) {
                return updateInstallation(system, actionName,installPackages,
                                          removePackages, updatePackages);
            } // end if update agent packages

        } // if - installation message else
        else if (message.getTopic() == Long.MIN_VALUE) {

            controlMessage = (ControlAgent)message;
            // Control messages never add access, update the comm IP, or configure the server id,
            // domain or registry. ToolConfig is therefore added only when startAgent is set.
            system = validateEnvironment(controlMessage.getSystemEnvironment());

            return configAgent(system,
                               actionName,
                               false,
                               controlMessage.agentFramework(),
                               controlMessage.restartAgent(),
                               controlMessage.startAgent(),
                               controlMessage.stopAgent(),
                               false,
                               false,
                               false,
                               false,
                               new LinkedList());

        } // end if agent control message
        else if ((message.getTopic() & 0xf000000000000000L) != 0L) {

            configMessage = (ConfigureAgent)message;

            system = validateEnvironment(configMessage.getSystemEnvironment());
            configuration = configMessage.getConfiguration();

            // this makes sure that the combination of actions taken
            // is going to work.
            addAccess = false;
            updateIpComm = false;
            // When the agent is not available, access is added and the comm IP refreshed for the
            // two register topics. The topic tested first always sets both, whatever the agent
            // state.
            if (isAgentAvailable(system) == false) {
                addAccess = true;
                updateIpComm = true;
            }

            if (message.getTopic() == 4611686018427387904L) {
                return configAgent(system,
                                   actionName,
                                   true,
                                   false,
                                   false,
                                   false, // start agent
                                   false, // stop agent
                                   true,
                                   false,
                                   false,
                                   false,
                                   configuration);
            } else if (message.getTopic() == 2305843009213693952L) {
                return configAgent(system,
                                   actionName,
                                   addAccess,
                                   false,
                                   true,
                                   false,
                                   false,
                                   updateIpComm,
                                   false,
                                   true,
                                   false,
                                   configuration);
            } // else if register modules
            else if (message.getTopic() == 1152921504606846976L) {
                return configAgent(system,
                                   actionName,
                                   addAccess,
                                   false,
                                   true,
                                   false,
                                   false,
                                   updateIpComm,
                                   true,
                                   true,
                                   true,
                                   configuration);
            } // end if register modules

        } // end if configure message topic

        // if we didn't handle it, pass it along to our parent.
        return super.handleMessage(message);

    }

    /**
     * The AGENT_AVAILABLE property decides whether access and the comm IP are refreshed on
     * register topics.
     */
    private boolean isAgentAvailable(SystemEnvironment system) {
        return system.getProperties().getBoolean("AGENT_AVAILABLE");
    }

    /**
     * This is directly responsible for creating an action handler that will
     * do the necessary work to bring to a system into compliance with the
     * desired state.
     * @param system specifies the target system.
     * @param actionName is the name provided by the creator.
     * @param installPackages a collection of packages to be installed.
     * These packages will not exist on the remote system; they will
     * have to be installed in the order that they appear in the collection.
     * having this collection allows the installation of multiple packages
     * in the correct order.
     * @param removePackages a collection of packages to be removed.
     * @param updatePackages a collection of packages to be updated. the
     * updates will be applied in the order that they appear in the
     * collection.
     * @return a job that implements the updates.
     */
    private ActionHandler updateInstallation(SystemEnvironment system,
                                             String            actionName,
                                             Collection        installPackages,
                                             Collection        removePackages,
                                             Collection        updatePackages) {

        LoggingService        loggingService;
        AbstractDeployContentHandler contentHandler;
        List                  contentHandlers;
        List                  configuration;
        List                  updates;
        OperatingSystem       os;
        Collection            installedPackages;
        Collection            availPackages;
        Iterator              iteration;
        UpdateAnalysis        analysis;
        UpdatePlan            update;
        String                commIp;
        List                  domainNames;

        // need to create a logging service for this handler
        loggingService = getLoggingService(UPDATE_HANDLER, system);

        //
        // Start generating the agent configuration.
        //

        // get the list of installed packages so that we can figure out
        // if the updates can be supported, and also to get the machine
        // architecture for getting a list of the available packages.
        os = system.getOperatingSystem();

        installedPackages = system.getPackages();
        availPackages     = packageManifest.getPackages(os);

        // The analysis is built from the installed packages, the packages available for this OS,
        // and the OS-specific patterns. The same analysis object is then read and updated
        // throughout the rest of this method.
        analysis = new UpdateAnalysis(installedPackages,
                                      availPackages,
                          /*agent framework  */serverConfig.getAgentFrameworkIdPattern(os),
                          /*exclude packages */serverConfig.getExcludePackagePattern(os),
                          /*include packages */serverConfig.getIncludePackagePattern(os),
                          /*Legacy agentId   */serverConfig.getLegacyAgentIdPattern(os),
                          /*Legacy agentVer  */serverConfig.getLegacyAgentVersion(os) );


        getLoggingService().log(6,
                                new StringBuffer()
                                .append("Package update request. ")
                                .append("Install: ")
                                .append(installPackages)
                                .append(". Remove: ")
                                .append(removePackages)
                                .append(". Updates: ")
                                .append(updatePackages)
                                .append(".").toString());

        contentHandler = null;
        contentHandlers = new LinkedList();

        // ensure the system is valid.
        contentHandler = new ValidateSystem(system,
                                            getDeployServer(),
                                            loggingService,
                                            analysis.isFrameworkInstalled());

        contentHandlers.add(contentHandler);


        // this performs any migration steps to upgrade a legacy agent.
        // A fresh install without an existing framework is migrated as well.
        if ( analysis.isLegacyAgent() || !analysis.isFrameworkInstalled() ) {

            contentHandler = new ToolMigration(system,
                                               loggingService,
                                               getDeployServer(),
                                               true);
            contentHandlers.add(contentHandler);

            // record the legacy agent as migrated in the analysis.
            analysis.migrateLegacyAgent();
        }

        // this part of the plan ensures that the Agent is initially stopped
        // no matter what its current state.
        if (analysis.isFrameworkInstalled()) {
        contentHandler = new AgentConfig(system,
                                         loggingService,
                                         getDeployServer(),
                                         1,
                                         true,   // disable framework
                                         false,  // don't stop
                                         false,  // don't shutdown XReg
                                         new LinkedList(),
                                         true,   // execute tool
                                         new LinkedList(),
                                         false); // overwrite
        contentHandlers.add(contentHandler);
        }


        //
        // Start executing the update plan. This generates the update plan.
        //

        // now that we know what updates are required, we determine what
        // jobs need to be created to perform the update. This will return
        // a list of updates the jobs will need to execute sequentially,
        // with possible configuration changes in between.
        updates = analysis.createUpdatePlan(installPackages,
                                            removePackages,
                                            updatePackages);

        getLoggingService().log(6,
                                 new StringBuffer()
                                .append("Package updates to perform: '")
                                .append(updates)
                                .append("'.").toString());

        iteration = updates.iterator();
        while (iteration.hasNext()) {

            update = (UpdatePlan)iteration.next();

            // now we have a series of steps that need to be processed
            // to manage the update. first determine if the framework
            // needs to be shutdown.
            if (update.requiresShutdown()) {

                // disable the security and stop the framework.
                commIp = "";
                contentHandler = new ToolConfig(system,
                                                loggingService,
                                                getDeployServer(),
                                                false,
                                                getServerIpAddress(),
                                                false,
                                                commIp,
                                                false,
                                                true,  // shutdown agent
                                                false, // don't update comm ip
                                                true); // overwrite
                contentHandlers.add(contentHandler);

                // perform update through the tool.
                contentHandler =
                    new ToolPackageUpdate(system,
                                          loggingService,
                                          getDeployServer(),
                                          update.getUpdates(),
                                          true);
                contentHandlers.add(contentHandler);

                // have to restart the agent to make sure
                // changes are applied. but only do so if
                // the agent was installed or if there are
                // more updates to perform
                if (analysis.isFrameworkInstalled() || iteration.hasNext()) {

                    // need to restart the agent for the changes
                    // to go into effect.
                    contentHandler = new AgentConfig(
                                             system,
                                             loggingService,
                                             getDeployServer(),
                                             1,
                                             false,   // don't disable
                                             false,   // don't shutdown
                                             false,
                                             new LinkedList(),
                                             true,    // execute tool
                                             new LinkedList(),
                                             false);  // overwrite
                    contentHandlers.add(contentHandler);

                    // need to add the security info.
                    commIp = getCommIpAddress(system);
                    contentHandler = new ToolConfig(system,
                                                    loggingService,
                                                    getDeployServer(),
                                                    true,
                                                    getServerIpAddress(),
                                                    true,
                                                    commIp,
                                                    true,  // start agent
                                                    false, // don't shutdown
                                                    false, // don't update comm ip
                                                    true); // overwrite
                    contentHandlers.add(contentHandler);

                    // last thing before anymore updates is to disable the
                    // Agent so that it can be safely worked on.
                    contentHandler = new AgentConfig(
                                             system,
                                             loggingService,
                                             getDeployServer(),
                                             1,
                                             true, // disable framework
                                             false,   // don't shutdown
                                             false,
                                             new LinkedList(),
                                             true,    // execute tool
                                             new LinkedList(),
                                             false); // overwrite
                    contentHandlers.add(contentHandler);

                } // if - framework exists
            } // if - update requires re-installation
            else {
                // these do not require perturbing the agent.
                // just run the package updates through the
                // update tool.
                contentHandler =
                    new AgentPackageUpdate(system,
                                           loggingService,
                                           getDeployServer(),
                                           update.getUpdates(),
                                           0,
                                           true);
                contentHandlers.add(contentHandler);
            } // else - just perform updates.

        } // while - while more updates required to be installed.

        //
        // if we are here, then all the packages have been installed.
        // It's possible that a framework component has been updated or
        // replaced, so the connection to the agent is re-established.
        //

        if (analysis.isFrameworkInstalled()) {

            // re-establish connection with the agent.
            configuration = getConfiguration(true, true);
            domainNames = getDomainNames();
            contentHandler = new AgentConfig(
                                     system,
                                     loggingService,
                                     getDeployServer(),
                                     1,
                                     false,   // don't disable
                                     false,   // don't shutdown
                                     true,    // need an IDREF
                                     configuration,
                                     true,    // execute tool
                                     domainNames,
                                     true);  // overwrite
            contentHandlers.add(contentHandler);

            // make sure the Agent is in updatable mode.
            configuration = new LinkedList(analysis.getUpdateConfiguration());
            contentHandler = new AgentConfig(
                                     system,
                                     loggingService,
                                     getDeployServer(),
                                     1,
                                     false,   // don't disable
                                     false,   // don't shutdown
                                     false,   // use existing IDREF
                                     configuration,
                                     true,    // perform tool execution
                                     new LinkedList(),
                                     false); // do not overwrite
            contentHandlers.add(contentHandler);

        } // end if framework installed
        else {

            // no framework was installed before, so enable the Agent.
            contentHandler = new AgentConfig(
                                     system,
                                     loggingService,
                                     getDeployServer(),
                                     2,
                                     false,   // don't disable
                                     false,   // don't shutdown
                                     false,
                                     new LinkedList(),
                                     true,    // execute tool
                                     new LinkedList(),
                                     false);  // overwrite
            contentHandlers.add(contentHandler);

        }// end else need to create the framework from packages.


        //
        // rediscover the remote OS so that accurate package
        // information is in hand.
        //
        contentHandler = new IdentifySystem(
                                       system,
                                       getDeployServer(),
                                       loggingService);
        contentHandlers.add(contentHandler);

        //
        // Done creating content handlers
        //

        // now that the content handlers have been created, the action handler
        // can be created.
        return createActionHandler(contentHandlers,
                                   loggingService,
                                   actionName,
                                   UPDATE_HANDLER,
                                   system,
                                   getHandlerTimeout("UPDATE"));
        
    } // end updateinstallation

    /**
     * The third parameter is named actionType but every caller passes the message text there, and
     * the fourth, actionName, receives one of the handler constants. So the DeployAction below is
     * built with the message text, and the handler name with the constant. Keep the caller order
     * as it is unless both ends change together.
     */
    private DeployActionHandler createActionHandler(List contentHandlers,
                                                    LoggingService loggingService,
                                                    String actionType,
                                                    String actionName,
                                                    SystemEnvironment system,
                                                    long timeOut){

        DeployActionHandler    handler;
        AbstractDeployContentHandler    contentHandler;
        Iterator               iteration;
        ActionResult           aResult;
        DeployAction           anAction;
        List                   sequences;

        getLoggingService().log(6,
                               new StringBuffer()
                               .append("Creating action handler ")
                               .append("'").append(actionType).append("' ")
                               .append("for system '")
                               .append(system.getId())
                               .append("' with ").append(contentHandlers)
                               .append(" content handlers and timeout")
                               .append(" of ").append(timeOut).append("ms.")
                               .toString());

        // now that we know all the handlers and their sequences, a complete
        // sequence list can be created before the anAction object is created.
        sequences = new LinkedList();
        // The PendingSequence always comes first, followed by one sequence per content handler in
        // list order. The list therefore holds one more entry than there are handlers, and the
        // step order of the action matches the order the handlers were added.
        sequences.add(new PendingSequence());
        iteration = contentHandlers.iterator();
        while (iteration.hasNext()) {
            contentHandler = (AbstractDeployContentHandler)iteration.next();
            sequences.add(contentHandler.getSequence());
        }

        anAction = new DeployAction(system.getId(),
                                     actionType,
                                     sequences);

        aResult = new ActionResult(anAction, new Date());

        // need to provide the action to all content handlers
        // so that they can create any appropriate messages.
        iteration = contentHandlers.iterator();
        // Every content handler must hold the shared ActionResult before the action handler is
        // built. This loop has to run after the DeployAction is created and before the
        // DeployActionHandler is constructed.
        while (iteration.hasNext()) {
            contentHandler = (AbstractDeployContentHandler)iteration.next();
            contentHandler.setActionResult(aResult);
        }

        handler = new DeployActionHandler(aResult,
                                          system,
                                          getDefaultPriority(),
                                          loggingService,
                                          getDeployServer(),
                                          contentHandlers);
        handler.setName(new StringBuffer().append(actionName)
            .append(" for system '")
            .append(system.getId())
            .append("'. ").toString());
        

        // the number of handlers involved in this action is used to
        // calculate the time out value.
        handler.setTimeOut(timeOut * contentHandlers.size());

        return handler;
    }


    /**
     * Creates an action handler that will identify a system; this consists
     * of indicating whether the agent is installed and then determining
     * the operating system.
     * @param message specifies the system message received from
     * the remote entity.
     * @return an action that can perform the identification.
     */
    private ActionHandler identifySystem(SystemMessage message) {

        SystemEnvironment     system;
        LoggingService        loggingService;
        SystemId              systemId;
        AbstractDeployContentHandler contentHandler;
        String                actionName;
        List                  contentHandlers;

        // Identification works on a copy of the message's environment and does not check it
        // against the environment database. This lets systems that are not yet recorded be
        // identified.
        system =  new SystemEnvironment(message.getSystemEnvironment());
        loggingService = getLoggingService(SYSTEM_ID_HANDLER, system);
        systemId = system.getId();
        system.setId(systemId);

        actionName = message.getMessage();

        contentHandlers = new ArrayList();

        // simply identify the OS of the remote system.
        contentHandler = new IdentifySystem(system,
                                            getDeployServer(),
                                            loggingService);
        contentHandlers.add(contentHandler);

        return createActionHandler(contentHandlers,
                                   loggingService,
                                   actionName,
                                   SYSTEM_ID_HANDLER,
                                   system,
                                   getHandlerTimeout("SYSTEMID"));

    } // identifySystem

    /**
     * This makes sure that a system is identified with the
     * management server.
     */
    private SystemEnvironment validateEnvironment(SystemEnvironment system)
        throws IllegalArgumentException {

        // The environment returned is the stored one from the database, not the one carried by the
        // message. Either this method or resolveSystemId throws IllegalArgumentException when the
        // system cannot be matched.
        SystemEnvironment systemEnv =
            environmentDatabase.getSystem(resolveSystemId( system.getId() ) );

        if (systemEnv == null) {

            getLoggingService().log(3,
                                    "A message with an unidentified system has been specified.");
            getLoggingService().log(6,
                                    new StringBuffer()
                                    .append("Message was for system '")
                                    .append(system)
                                    .append("'.").toString());

            throw new IllegalArgumentException("Unknown system specified.");
        }

        // if identified then return it
        return systemEnv;

    } // end validateEnvironment



   /***
    * Resolves system name to IP address. If an IP address is set then the
    * system id is returned unchanged. Otherwise the host name is resolved
    * and a new system id with the resolved IP address is returned. If the
    * name can not be resolved, an illegal argument exception is thrown.
    * @param system identifies the system in question.
    */
    private SystemId resolveSystemId(SystemId system) throws IllegalArgumentException {

        InetAddress ipAddr;

        // An id with neither an IP address nor a host name is rejected before any resolution is
        // tried.
        if ( system.isIpAddressSet() == false && system.isHostNameSet() == false) {

            getLoggingService().log(3,
                                    "A message with an invalid system identifier has been specified. Message can not be handled.");
            getLoggingService().log(6,
                                    new StringBuffer()
                                    .append("Message was for system '")
                                    .append(system)
                                    .append("'.").toString());

            throw new IllegalArgumentException("Illegal system identifier");
        }

        // Reaching this point without an IP address means a host name is set. It is resolved by
        // DNS and a new SystemId is built from the raw address bytes. An id that already has an IP
        // address is returned as given.
        if (system.isIpAddressSet() == false) {
           try {

                ipAddr = InetAddress.getByName(system.getHostName());

                if ( system.isHostNameSet() )
                    system = new SystemId(ipAddr.getAddress(), system.getHostName());
                else
                    system = new SystemId(ipAddr.getAddress());

           }
           catch (UnknownHostException exception) {
               getLoggingService().log(3,
                                       "A message with an  unknown system identifier has "+
                                       " been specified. Message can not be handled.");
               getLoggingService().log(6,
                                       new StringBuffer()
                                       .append("Message was for system '")
                                       .append(system)
                                       .append("'.").toString());

               // The UnknownHostException is converted so that callers only need to handle
               // IllegalArgumentException for a bad system id.
               throw new IllegalArgumentException("Unknown hostname");
           }
        }

        return system;
    }



}
