package com.hp.sanmgr.cs.deploy.common.messages;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UpdateInstallation extends SystemMessage {
	/**
	 * This field is used when a class implementing Serializable needs to ensure
	 * that the next implementation of the class still accept the object
	 * previously serialized even though the implementations are different.
	 */
	static final long serialVersionUID = 1887606067452204904L;

	private final static String DEFAULT_MESSAGE = DeployTopics.UPDATE_MSG;

	private List packageUpdates = new LinkedList();

	public UpdateInstallation(SystemEnvironment aSystem) {
		this(aSystem, DEFAULT_MESSAGE);
	}

	public UpdateInstallation(SystemEnvironment aSystem, String message) {
		this(aSystem, DeployTopics.UPDATE, message);
	}

	public UpdateInstallation(SystemEnvironment aSystem, long topic, String message) {
		super(topic, message, aSystem);
	}

	public UpdateInstallation(SystemId aSystem, long topic, String message) {
		super(topic, message, aSystem);
	}

	public UpdateInstallation(SystemId aSystem) {
		this(aSystem, DEFAULT_MESSAGE);
	}

	public UpdateInstallation(SystemId aSystem, String message) {
		this(aSystem, DeployTopics.UPDATE, message);
	}

	public boolean addUpdate(Update installation) {
		boolean success = false;

		if (installation != null) {
			packageUpdates.add(installation);

			success = true;
		}

		return success;
	}

	public List getUpdates() {
		return packageUpdates;
	}

	public List getUpdates(String type) {
		List updateTypes = new LinkedList();

		Iterator iteration = packageUpdates.iterator();

		while (iteration.hasNext()) {
			Update update = (Update) iteration.next();

			if (update.getType().equals(type)) {
				updateTypes.add(update);
			}
		}

		return updateTypes;
	}

	/**
	 * Returns a string representation of this update installation message.
	 * <p>
	 * 
	 * @return A description of this message.
	 */
	public String toString() {
		return new StringBuffer().append(super.toString()).append(":").append(packageUpdates).toString();
	}
}
