/*
 * Builds an agent control request whose topic is always AGENT_CONTROL. The requested action is
 * stored as one boolean flag, which the receiver reads through the matching accessor.
 */
package com.hp.sanmgr.cs.deploy.common.messages;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;

public class ControlAgent extends SystemMessage {
	/**
	 * This field is used when a class implementing Serializable needs to ensure
	 * that the next implementation of the class still accept the object
	 * previously serialized even though the implementations are different.
	 */
	static final long serialVersionUID = 5407620245672340785L;

	/**
	 * Request codes passed to the constructor; each known code sets exactly one flag.
	 */
	public static final int AGENT_FRAMEWORK = 0x00;

	public static final int RESTART_AGENT = 0x01;

	public static final int REBOOT_SYSTEM = 0x02;

	public static final int START_AGENT = 0x03;

	public static final int STOP_AGENT = 0x04;

	private boolean startAgent;

	private boolean stopAgent;

	private boolean restartAgent;

	private boolean rebootSystem;

	private boolean agentFramework;

	/**
	 * Any code outside 0 to 4 is accepted without error and leaves every flag false, so the
	 * message then asks for no action.
	 */
	public ControlAgent(SystemEnvironment aSystem, int request, String actionName) {
		super(DeployTopics.AGENT_CONTROL, actionName, aSystem);

		if (request == AGENT_FRAMEWORK) {
			agentFramework = true;
		} else if (request == RESTART_AGENT) {
			restartAgent = true;
		} else if (request == START_AGENT) {
			startAgent = true;
		} else if (request == STOP_AGENT) {
			stopAgent = true;
		} else if (request == REBOOT_SYSTEM) {
			rebootSystem = true;
		}
	}

	public ControlAgent(SystemId aSystem, int request) {
		// The SystemId form wraps the id in a new SystemEnvironment and uses CONFIG_MSG as the
		// description text.
		this(new SystemEnvironment(aSystem), request, DeployTopics.CONFIG_MSG);
	}

	public boolean agentFramework() {
		return agentFramework;
	}

	public boolean rebootSystem() {
		return rebootSystem;
	}

	public boolean restartAgent() {
		return restartAgent;
	}

	public boolean startAgent() {
		return startAgent;
	}

	public boolean stopAgent() {
		return stopAgent;
	}
}
