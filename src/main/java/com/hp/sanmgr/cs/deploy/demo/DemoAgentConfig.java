package com.hp.sanmgr.cs.deploy.demo;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.sequence.ConfigSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.server.handlers.AbstractDeployContentHandler;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a demo configuration operation for an agent.
 * <P>
 * It only logs the start and the completion of the configuration; the
 * requested configuration steps are described by <code>toString</code>.
 */
public
class DemoAgentConfig extends AbstractDeployContentHandler
{
	/** A constant indicating that system authentication on the server is to be left unchanged. */
	public static final int NO_SERVER_AUTHENICATION = 0;

	/** A constant indicating that system authentication on the server is to be marked so. */
	public static final int ADD_SERVER_AUTHENICATION = 1;

	/** A constant indicating that system authentication on the server is to be removed. */
	public static final int REMOVE_SERVER_AUTHENICATION = 2;

	///////////////////////////////////////////////////////////////////////////
	/**
	 * A flag for whether the handler should abort if any error occurs.
	 */
	private boolean abort;

	///////////////////////////////////////////////////////////////////////////
	/**
	 * A flag for whether system should be marked as authenticated on server.
	 */
	private boolean authenticateAgentOnServer;

	/**
	 * A flag for whether the agent should be stopped/started.
	 */
	private boolean stopAgent;

	/**
	 * A flag for whether the agent should be restarted.
	 */
	private boolean restartAgent;

	/**
	 * A flag for whether agent framework mode on system should be configured.
	 */
	private boolean agentFramework;

	/**
	 * An indicator of the values for agent configuration.
	 */
	private List agentConfiguration;

	/**
	 * A flag for whether the system should be marked as having authentication.
	 */
	private boolean addSystem;

	/**
	 * Constructor.
	 * @param environment system to be operated on
	 * @param loggingService logging service
	 * @param updateServer the deployment server that this handler will be calling upon
	 * @param authenicationConfig the type of authentication configuration for this server
	 * @param agentFramework should agent framework mode be used
	 * @param stopAgent should the agent be stopped--and needs to be started back up
	 * @param restartAgent should the agent be restarted--started if not running
	 * @param allConfiguration configuration values
	 * @param abortOnFailure should handler abort at first failure
	 */
	public
	DemoAgentConfig(SystemEnvironment environment,
			LoggingService loggingService,
			DeployServer updateServer,
			int authenicationConfig,
			boolean agentFramework,
			boolean stopAgent,
			boolean restartAgent,
			List allConfiguration,
			boolean abortOnFailure)
	{
		super((1 << 16), 1,
			"Update agent installed packages",
			"Update agent installed packages",
			environment,
			updateServer,
			loggingService);

		// keep track of the requested configuration
		this.agentFramework = agentFramework;
		this.stopAgent = stopAgent;
		this.restartAgent = restartAgent;
		// The list is copied so that later changes to the caller's list do not alter the steps
		// that toString reports. A null list throws NullPointerException here.
		this.agentConfiguration = new LinkedList(allConfiguration);
		this.abort = abortOnFailure;

		// Any value other than the three constants leaves both flags false, which is the same as
		// NO_SERVER_AUTHENICATION.
		if (authenicationConfig == NO_SERVER_AUTHENICATION)
		{
			this.authenticateAgentOnServer = false;
			this.addSystem = false;
		}
		else if (authenicationConfig == ADD_SERVER_AUTHENICATION)
		{
			this.authenticateAgentOnServer = true;
			this.addSystem = true;
		}
		else if (authenicationConfig == REMOVE_SERVER_AUTHENICATION)
		{
			// Removal also sets authenticateAgentOnServer. Only addSystem decides between the
			// "authenticated" and "no longer authenticated" wording in toString.
			this.authenticateAgentOnServer = true;
			this.addSystem = false;
		}
	}

	/**
	 * Advances the stage first and calls end() last, so the two log messages fall inside the
	 * handler's stage.
	 */
	public
	void begin()
		throws AbortedException
	{
		boolean success = true;

		// advance to first stage
		advanceStage();

		// log the start of the configuration
		loggingService.log(
			5,
			new StringBuffer().append(
				"Attempting to configure system '").append(
				this.getSystem().getId()).append("'.").toString());

		// Completion is logged unconditionally because no configuration step runs between the two
		// messages.
		loggingService.log(
			5,
			new StringBuffer().append(
				"Completed configuration of agent on system '").append(
				this.getSystem().getId()).append("'.").toString());

		// end the update
		end();
	}

	public
	Sequence createSequence()
	{
		// A new sequence is returned on each call.
		return new ConfigSequence();
	}

	public
	String toString()
	{
		// Steps are appended in the order authentication, stop, framework mode, configuration,
		// restart. Each fragment ends with a space, and with nothing requested the result is an
		// empty string.
		StringBuffer buffer = new StringBuffer();

		if (this.authenticateAgentOnServer)
		{
			if (this.addSystem)
			{
				buffer.append(
					new StringBuffer().append(
					"Mark system '").append(this.getSystem().getId()).append(
					"' as authenticated on server. ").toString());
			}
			else
			{
				buffer.append(
					new StringBuffer().append(
						"Mark system '").append(this.getSystem().getId()).append(
						"' as no longer authenticated on server. ").toString());
			}
		}

		if (this.stopAgent)
		{
			buffer.append(
				new StringBuffer().append(
					"Stop agent via the deploy agent component on system '").append(
					this.getSystem().getId()).append(
					"'. ").toString());
		}

		if (this.agentFramework)
		{
			buffer.append(
				new StringBuffer().append(
					"Place agent in framework mode via the deploy agent component on system '").append(
					this.getSystem().getId()).append(
					"'. ").toString());
		}

		// This checks the constructor's copy, so an empty list passed in adds no configuration
		// step.
		if (this.agentConfiguration.size() > 0)
		{
			buffer.append(
					new StringBuffer().append(
							"Send configuration information to deploy agent component on system '").append(
							this.getSystem().getId()).append(
							"'. ").toString());
		}

		if (this.restartAgent)
		{
			buffer.append(
					new StringBuffer().append(
							"Restart agent via the deploy agent component on system '").append(
							this.getSystem().getId()).append(
							"'. ").toString());
		}

		return buffer.toString();
	}
}
