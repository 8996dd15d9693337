package com.hp.sanmgr.cs.deploy.common.messages;

import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;

public class SystemMessage extends DeployMessage {
	/**
	 * This field is used when a class implementing Serializable needs to ensure
	 * that the next implementation of the class still accept the object
	 * previously serialized even though the implementations are different.
	 */
	static final long serialVersionUID = 1887606067452204904L;

	private SystemEnvironment system;

	public SystemMessage(long topic, String message, SystemEnvironment aSystem) {
		super(topic, message);

		if (!setSystem(aSystem)) {
			throw new IllegalArgumentException("Invalid system.");
		}
	}

	public SystemMessage(long topic, String message, SystemId aSystem) {
		super(topic, message);

		if (!setSystem(new SystemEnvironment(aSystem))) {
			throw new IllegalArgumentException("Invalid system.");
		}
	}

	public Login getLogin() {
		return system.getLogin();
	}

	public OperatingSystem getOperatingSystem() {
		return system.getOperatingSystem();
	}

	public SystemEnvironment getSystemEnvironment() {
		return system;
	}

	public SystemId getSystem() {
		return system.getId();
	}

	private boolean setSystem(SystemEnvironment aSystem) {
		if (aSystem != null) {
			system = aSystem;

			return true;
		}

		return false;
	}

	/**
	 * Returns a string representation of this system message.
	 * <p>
	 * 
	 * @return A description of this message.
	 */
	public String toString() {
		return new StringBuffer().append(super.toString()).append(" - [").append(system).append("]").toString();
	}
}
