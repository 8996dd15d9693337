package com.hp.sanmgr.cs.deploy.common.messages;

import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ConfigureAgent extends SystemMessage {
	/**
	 * This field is used when a class implementing Serializable needs to ensure
	 * that the next implementation of the class still accept the object
	 * previously serialized even though the implementations are different.
	 */
	static final long serialVersionUID = 4168265023450926752L;

	private List configuration = new LinkedList();

	private boolean assumeOwnership;

	private boolean updateAgentProperties;

	public ConfigureAgent(SystemEnvironment aSystem, long topic, String actionName) {
		super(topic, actionName, aSystem);

		if ((topic & DeployTopics.ALL_CONFIG) == 0) {
			throw new IllegalArgumentException("Not a configuratin topic");
		}

		assumeOwnership = ((topic & DeployTopics.ASSUME_OWNERSHIP) != 0);
		updateAgentProperties = ((topic & (DeployTopics.ASSUME_OWNERSHIP | DeployTopics.UPDATE_CONFIG)) != 0);
	}

	public ConfigureAgent(SystemId aSystem, long topic) {
		this(new SystemEnvironment(aSystem), topic, DeployTopics.CONFIG_MSG);
	}

	public boolean addConfiguration(Configuration config) {
		if (config != null) {
			return configuration.add(config);
		}

		return false;
	}

	public boolean assumeOwnership() {
		return assumeOwnership;
	}

	public List getConfiguration() {
		return Collections.unmodifiableList(configuration);
	}

	public boolean updateAgentProperties() {
		return updateAgentProperties;
	}
}
