package com.hp.sanmgr.cs.deploy.demo;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployAction;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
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
import com.hp.sanmgr.cs.deploy.server.handlers.AbstractDeployContentHandler;
import com.hp.sanmgr.cs.deploy.server.handlers.DeployActionHandler;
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
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This is the demo builder for the handling of all agent deployment messages.
 */
public
class DemoDeployBuilder extends SimpleBuilder
{
	///////////////////////////////////////////////////////////////////////////
	/**
	 * A constant naming the system property that holds the local domain name.
	 */
	public static final String DOMAIN_NAME = "DOMAIN";

	/**
	 * A constant representing the update handler.
	 */
	public static final String UPDATE_HANDLER = "Package update";

	/**
	 * A constant representing the agent configuration handler.
	 */
	public static final String CONFIG_HANDLER = "Agent configuration";

	/**
	 * A constant representing the handler for system identification.
	 */
	public static final String SYSTEM_ID_HANDLER = "System identification";

	/**
	 * A constant that is the name of the deploy server service.
	 */
	public static final String DEPLOY_SERVER = "CSDeployServer";

	/**
	 * A constant naming the overwrite flag.
	 */
	public static final String OVERWRITE = "overwrite";

	///////////////////////////////////////////////////////////////////////////
	/**
	 * A reference to the local deploy server.
	 */
	private DeployServer server;

	/**
	 * The event service.
	 */
	private EventService eventSrv;

	/**
	 * The deploy manifest to be used during the deployments.
	 */
	private PackageManifest packageManifest;

	/**
	 * A string representing the management service Remote Unique Identifier (RUID).
	 */
	private String mgmtRuid;

	/**
	 * The resource directory storing all of the resources for deployment use.
	 */
	private ResourceDirectory directory;

	/**
	 * A service descriptor for the server.
	 */
	private ServiceDescriptor serviceDesc;

	/**
	 * The data from the environment database for all systems.
	 */
	private EnvironmentDatabase environmentDatabase;

	/**
	 * Server building configuration information.
	 */
	private ServerConfiguration serverConfiguration;

	/**
	 * Constructor.
	 * @param serverConfiguration the deployment server's configuration parameters
	 * @param serverServiceDescriptor the service descriptor for the server
	 * @param connectionService the connection service used to find the deploy server
	 * @param eventService the service for events during system management
	 * @param loggingService the logging service for this builder
	 * @param deployToolkit the source of all deploy tools for the system
	 * @param histRecord the historic record of all deployment actions
	 * @param manifest contents of the deployment manifest
	 * @param environDb database of the environment for all systems
	 * @param msRuid the UID for this management service
	 */
	public
	DemoDeployBuilder(ServerConfiguration serverConfiguration,
			ServiceDescriptor serverServiceDescriptor,
			ConnectionService connectionService,
			EventService eventService,
			LoggingService loggingService,
			DeployToolkit deployToolkit,
			HistoricRecord histRecord,
			PackageManifest manifest,
			EnvironmentDatabase environDb,
			String msRuid)
	{
		// call the parent constructor
		super(connectionService, eventService, loggingService, msRuid, 0);

		// remember the service descriptor
		this.serviceDesc = serverServiceDescriptor;

		// remember the event service
		this.eventSrv = eventService;

		// remember the manifest
		this.packageManifest = manifest;

		// remember the UID
		this.mgmtRuid = msRuid;

		// keep track of the environment database
		this.environmentDatabase = environDb;

		// get the shared resource directory
		this.directory = ResourceDirectory.getInstance();

		// add the system key factory to the directory
		this.directory.define("SystemKeyFactory", new SystemKeyFactory());

		// save the server configuration instance
		this.serverConfiguration = serverConfiguration;
	}

	/**
	 * Get the time out period in milliseconds for the specified handler type.
	 * @param handlerType the phrase/type to find the time out value for
	 * @return the time out period; <code>-1</code> means no guidance available
	 */
	private
	long getHandlerTimeout(String handlerType)
	{
		// Timeouts are read from the "HANDLERS" section of the server configuration, keyed by the
		// handler type string.
		try
		{
			return this.serverConfiguration.getTimeout(
				"HANDLERS",
				handlerType);
		}
		catch (IllegalArgumentException exception)
		{
			getLoggingService().log(
					3,
					new StringBuffer().append(
						"Failed to retrieve time out value for deployment handler '").append(
						handlerType).append("'. Using default timeout value.").toString());
			// A -1 returned here is still multiplied by the handler count in createActionHandler.
			// For example, three handlers give a total of -3.
			return -1L;
		}
	}

	/**
	 * Helper method that will get the server when needed.
	 * @return an instance of the deploy server interface
	 */
	private
	DeployServer getDeployServer()
	{
		// The server is looked up once and then reused. A failed lookup leaves the field null, so
		// the next call tries again.
		if (server == null)
		{
			try
			{
				server = (DeployServer) getConnectionService().find(DEPLOY_SERVER);
			}
			catch (IOException exception)
			{
				getLoggingService().log(
					1,
					"Failed to get deploy server interface.");
				getLoggingService().log(
					3,
					"Related exception:",
					exception);
				// The IOException becomes an unchecked exception, so callers building handlers
				// need no throws clause.
				throw new IllegalStateException(
					"Unable to deploy server interface.");
			}
		}

		return server;
	}

	/**
	 * Get the domain names for the local host
	 * @return a list of local domain names; one only for now
	 */
	private
	List getDomainNames()
	{
		List domainNames = new LinkedList();

		String domainName = System.getProperty(DOMAIN_NAME);
		// When the DOMAIN system property is unset, "DEFAULT_DOMAIN" is used, so the list always
		// holds exactly one entry.
		if (domainName == null)
		{
			domainName = "DEFAULT_DOMAIN";
		}
		domainNames.add(domainName);

		return domainNames;
	}

	/**
	 * Get the logging service for the specified system with the
	 * event type.
	 * @param type the event type for this logging service
	 * @param system the system the logging will be relating to
	 * @return the logging service with events specified for the system.
	 */
	private
	LoggingService getLoggingService(String type, SystemEnvironment system)
	{
		// Every message through the returned service is prefixed with the handler type and system
		// id. For example, the prefix is "Agent configuration for system '<id>'. " and the suffix
		// is empty.
		String prefix = new StringBuffer().append(type).append(
				" for system '").append(system.getId()).append("'. ").toString();
		String postfix = "";
		return new NamedLoggingService(getLoggingService(), prefix, postfix);
	}

	/**
	 * Get the IP address of the local server in the old fashioned string way.
	 * @return a string noting the local server's IP address
	 */
	private
	String getServerIpAddress()
	{
		try
		{
			return JCoreFramework.getLocalHost().getHostAddress();
		}
		catch (UnknownHostException exception)
		{
			getLoggingService().log(
					1,
					"Unable to resolve the IP address of the local server.");
			getLoggingService().log(
					3,
					"Related exception:",
					exception);
			// UnknownHostException is turned into an unchecked exception after logging at levels 1
			// and 3.
			throw new IllegalStateException("Unable to get server IP address");
		}
	}

	/**
	 * Get the content handlers that will update the target system.
	 * @param system the system to be updated
	 * @param updates the requested updates
	 * @return the list of handlers; always empty in this demo
	 */
	private
	List getUpdateHandlers(SystemEnvironment system, List updates)
	{
		// A new empty list is returned on every call.
		List handlers = new LinkedList();

		return handlers;
	}

	/**
	 * Identify the specified system.
	 * @param message the message identifying the agent's system
	 * @return an instance of the handler for identifying the system
	 */
	private
	ActionHandler identifySystem(SystemMessage message)
	{
		SystemEnvironment system = new SystemEnvironment(
				message.getSystemEnvironment());

		LoggingService loggingService = getLoggingService(
				SYSTEM_ID_HANDLER,
				system);

		SystemId systemId = system.getId();

		system.setId(systemId);

		List contentHandlers = new ArrayList();
		AbstractDeployContentHandler contentHandler;

		//create  DemoIdentifySystem
		contentHandler = new DemoIdentifySystem(
				system,
				getDeployServer(),
				loggingService);

		// Only one content handler is added, so the action's total timeout equals one "SYSTEMID"
		// timeout.
		contentHandlers.add(contentHandler);

		return createActionHandler(
				contentHandlers,
				loggingService,
				"SYSTEM_ID",
				SYSTEM_ID_HANDLER,
				system,
				getHandlerTimeout("SYSTEMID"));
	}

	/**
	 * Process the message.
	 * @param message message to process
	 * @return the action handler representing a sequence of messages to perform mirroring
	 */
	@Override
	protected
	ActionHandler handleMessage(Message message)
	{
		// get the name
		String actionName = message.getMessage();
		// switch on message type
		if ((message.getTopic() & 0xf0000000000000L) != 0)
		{
			// A message whose topic matches this mask but is not a SystemMessage throws
			// ClassCastException.
			SystemMessage systemMessage = (SystemMessage) message;

			// Exact topic values must fall inside the mask of their enclosing branch, or they can
			// never be reached. Any other topic in this range goes to the superclass.
			if (message.getTopic() == 4503599627370496L)
			{
				return identifySystem(systemMessage);
			}
		}
		else if ((message.getTopic() & 0xf00000000000000L) != 0)
		{
			// Every topic in this range is cast to UpdateInstallation before its exact value is
			// checked.
			UpdateInstallation updateMessage = (UpdateInstallation) message;
			SystemEnvironment system = updateMessage.getSystemEnvironment();	
			
			// Two of the three topic values lead to frameworkInstall, which in turn runs
			// updateInstallation, so all three build the same handler.
			if( message.getTopic() == 144115188075855872L )
			{
				//create frameworkInstall	
				return frameworkInstall(system, actionName);
			}
			else if( message.getTopic() == 288230376151711744L )
			{
				//create updateInstallation	
				return updateInstallation(system, actionName);			
			}
			else if( message.getTopic() == 72057594037927936L )
			{
				//create frameworkInstall
				return frameworkInstall(system, actionName);			
			}
			
		}
		else if (message.getTopic() == Long.MIN_VALUE)
		{
			// Long.MIN_VALUE has only the top bit set, which also lies inside the last mask, so
			// this exact check must come before that branch. It falls through to the superclass.
			ControlAgent controlMessage = (ControlAgent) message;
			controlMessage.getSystemEnvironment();	
		}
		else if((message.getTopic() & 0xf000000000000000L) != 0)
		{
			// Branches are tested in order, so a topic with bits in several masks is handled by
			// the first one that matches.
			ConfigureAgent  configMessage = (ConfigureAgent) message;
			SystemEnvironment system = configMessage.getSystemEnvironment();
			List configuration = configMessage.getConfiguration();
			
			// All three configuration topics pass addAccess as true, so configAgent always creates
			// the tool configuration handler for them.
			if( message.getTopic() == 4611686018427387904L )
			{
				// create agent config handler for an generic agent config
                                return configAgent(
					system,
					actionName,
					true, //add server authentication
					false, //turn off agent framework mode
					false, //restart the agent
					false, //start the agent
					false, //stop the agent
					false, //update command mode IP
					false, //configure server generated system id
					false, //configure domain info
					false, //configure registry keys
					configuration);
			}
			else if( message.getTopic() == 2305843009213693952L )
			{
				//create agent config handler for an initial os config
                                return configAgent(
					system,
					actionName,
					true, //add server authentication
					false, //turn off agent framework mode
					true, //restart the agent
					false, //start the agent
					false, //stop the agent
					false, //update command mode IP
					true, //configure server generated system id
					true, //configure domain info
					true, //configure registry keys
					configuration);		
			}
			else if( message.getTopic() == 1152921504606846976L )
			{
				//create agent config handler for an os post uninstall config
                                return configAgent(
					system,
					actionName,
					true, //add server authentication
					false, //turn off agent framework mode
					true, //restart the agent
					false, //start the agent
					false, //stop the agent
					true, //update command mode IP
					true, //configure server generated system id
					true, //configure domain info
					true, //configure registry keys
					configuration);								
			}
			
		}
		// Topics that match no branch, or match a mask but none of its exact values, are left to
		// the superclass.
		return super.handleMessage(message);
	}

        /**
	 * Returns an action handler with all requested content handlers. It
	 * configures the agent and tools and with specified information.
	 * 
	 * @param system the system to be configured
	 * @param actionName the name of the action
	 * @param addAccess should the system be marked as authenticated with the server
	 * @param agentFramework should agent framework mode be set on the target system
	 * @param restartAgent should the agent be restarted
	 * @param startAgent should the agent be started--if not already running
	 * @param stopAgent should the agent be stopped--and needs to be started back up
	 * @param updateCommIp update the communication address
	 * @param configServerId should the server configure the system ID
	 * @param configDomain should the domain information be configured
	 * @param configRegistry should the registry values be configured
	 * @param config configuration information
	 * @return action handler for agent configuration only
	 */
	private
	ActionHandler configAgent(
			SystemEnvironment system,
			String actionName,
			boolean addAccess,
			boolean agentFramework,
			boolean restartAgent,
			boolean startAgent,
			boolean stopAgent,
			boolean updateCommIp,
			boolean configServerId,
			boolean configDomain,
			boolean configRegistry,
			List config)
	{
		LoggingService loggingService;
		loggingService = getLoggingService(CONFIG_HANDLER, system);
		// Handler order in this list becomes the order of the sequences in createActionHandler, so
		// tool configuration runs before agent configuration.
		List contentHandlers = new LinkedList();

		// A null config list throws NullPointerException here, before any handler is created.
		List configuration = new LinkedList(config);
		// create the content handlers for the configuration in specified order
		AbstractDeployContentHandler contentHandler;

		// create a tool configuration content handler, if needed
		if (startAgent || updateCommIp || addAccess) //create nothing functionally, just demo
		{
			// placeholder communication IP for the demo
			String commIp = "DEMO";

			// create the login tool configuration handler
			contentHandler = new DemoToolConfig(
					system,
					loggingService,
					getDeployServer());
			// This handler is created whenever any of startAgent, updateCommIp or addAccess is
			// set.
			contentHandlers.add(contentHandler);
		}

		// create an agent configuration content handler, if needed
		if (restartAgent || stopAgent || agentFramework || configuration.size() > 0)
		{
			// create the agent configuration handler
			contentHandler = new DemoAgentConfig(
					system,
					loggingService,
					getDeployServer(),
					DemoAgentConfig.ADD_SERVER_AUTHENICATION,
					agentFramework,
					stopAgent,
					restartAgent,
					configuration,
					false);
			// The agent handler is always told to add server authentication and never to abort on
			// failure, whatever addAccess says.
			contentHandlers.add(contentHandler);
		}

		// If neither handler was created, the list is empty and the total timeout comes out as 0.
		return createActionHandler(
				contentHandlers,
				loggingService,
				actionName,
				CONFIG_HANDLER,
				system,
				getHandlerTimeout("CONFIG"));
	}

        /**
	 * Return an action handler for a framework install; the demo performs
	 * the same steps as an installation update.
	 * @param system the target system
	 * @param actionName a name for this action to be given
	 * @return the action handler with all of the content handlers
	 */
	private
	ActionHandler frameworkInstall(SystemEnvironment system, String actionName )
	{
		// create the action handler and return it
		return updateInstallation(system, actionName);
	}

	/**
	 * Return an action handler that simulates updating the existing installation
	 * of a system. The handler validates the system, runs a demo package update
	 * and then identifies the system.
	 * @param system the target system to be updated
	 * @param actionName the name of the action
	 * @return an action handler that can perform the specified installation update
	 */
	private
	ActionHandler updateInstallation(SystemEnvironment system, String actionName)
	{
		// create the logging service
		LoggingService loggingService = getLoggingService(UPDATE_HANDLER, system);
                // Announced on the builder's own logging service, so this line carries no
                // per-system prefix.
                getLoggingService().log(6, "Demo: Package update request...simulation");

		// create a list of handlers for the simulated update
		AbstractDeployContentHandler contentHandler = null;
		List handlers = new LinkedList();
                
		// The handlers run in this order: validate, package update, then identify.
		contentHandler = new DemoValidateSystem(
				system,
				getDeployServer(),
				loggingService,
				false);
                                
		handlers.add(contentHandler);

		// create the demo package update handler
		contentHandler = new DemoToolPackageUpdate(
                                system,
				loggingService,
				getDeployServer(),
                                new LinkedList(),
                                true);

		handlers.add(contentHandler);

		// create the system identification handler
                contentHandler = new DemoIdentifySystem(
				system,
				getDeployServer(),
				loggingService);
                
		handlers.add(contentHandler);

		// determine the timeout value per handler
		long timeOut = getHandlerTimeout("SYSTEMID");

		// With three handlers the total timeout is three times the "SYSTEMID" value.
		return createActionHandler(
			handlers,
			loggingService,
			actionName,
			UPDATE_HANDLER,
			system,
			timeOut);
	}

        /**
         * Create an action handler for the given list of message handlers
         * based on a generic actionName. The handler will be used for all
         * session-based actions that occur between the server and agent or
         * tool.
         *
         * @param contentHandlers the content handler list
         * @param loggingService the logging service for this handler
         * @param actionType the type name of the action in very short form
         * @param actionName the name of the action for the displayed dialog
         * @param system the system to be acted upon
         * @param timeOut the time to allow per content handler
         * @return an action handler that will encapsulate all handlers specified
         */
	private
        DeployActionHandler createActionHandler(
                List contentHandlers,
                LoggingService loggingService,
                String actionType,
                String actionName,
                SystemEnvironment system,
                long timeOut)
	{
		// create the action and identify initial sequence as pending
                List sequences = new LinkedList();
                // The pending sequence always comes first, so the action holds one more sequence
                // than there are content handlers.
                sequences.add(new PendingSequence());
                Iterator iteration = contentHandlers.iterator();
                while (iteration.hasNext())
                {
                        // cast iterated object as correct type
                        AbstractDeployContentHandler contentHandler = (AbstractDeployContentHandler) iteration.next();
                        // add the kind of sequence it will run
                        sequences.add(contentHandler.getSequence());
                }
		// The action must be built from the complete sequence list before the shared result that
		// wraps it is created.
		DeployAction anAction = new DeployAction(system.getId(), actionType, sequences );
                ActionResult aResult = new ActionResult(anAction, new Date());
		// Every content handler receives the same ActionResult instance.
		iteration = contentHandlers.iterator();
		while (iteration.hasNext())
		{
			AbstractDeployContentHandler contentHandler = (AbstractDeployContentHandler) iteration.next();
			contentHandler.setActionResult(aResult);
		}

		// create and name the handler
		DeployActionHandler handler = new DeployActionHandler(
                        aResult,
			system,
			getDefaultPriority(),
			loggingService,
			getDeployServer(),
			contentHandlers);
		// establish the handler's name to be a prefix of what controls the handler
		handler.setName(
			new StringBuffer().append(actionName).append(
			" for system '").append(
			system.getId()).append(
			"'. ").toString());

		// set the action handler's total time out to scale with number of handlers
		handler.setTimeOut(contentHandlers.size() * timeOut);

		// The total timeout is the handler count times the per-handler value. For example, two
		// handlers at 30000 ms give 60000 ms.
		return handler;
	}

	/**
	 * Validate the provided system environment against the environment database
	 * and return the environment stored there.
	 * @param system the system to validate
	 * @return the environment from the database
	 * @throws IllegalArgumentException thrown if the specified system is
	 *         not found in the environment database
	 */
	private
	SystemEnvironment validateEnvironment(SystemEnvironment system)
		throws IllegalArgumentException
	{
		// look up the system in the database by its ID
		SystemEnvironment systemEnv = this.environmentDatabase.getSystem(system.getId());

		// An unknown system is logged at level 3, with its details at level 6, and then rejected
		// with IllegalArgumentException.
		if (systemEnv == null)
		{
			getLoggingService().log(
				3,
				"A message with an unidentified system has been specified.");
			getLoggingService().log(
				6,
				new StringBuffer().append(
					"Message was for system '").append(
					system).append("'.").toString());
			throw new IllegalArgumentException(
				"Unknown system specified.");
		}

		return systemEnv;
	}
}
