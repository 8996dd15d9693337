package com.hp.sanmgr.cs.deploy.common.messages;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;

public class ActionResultMessage extends SystemMessage {
	/**
	 * This field is used when a class implementing Serializable needs to ensure
	 * that the next implementation of the class still accept the object
	 * previously serialized even though the implementations are different.
	 */
	static final long serialVersionUID = 1887606067452204904L;

	private ActionResult result;

	public ActionResultMessage(long topic, String message, SystemEnvironment system, ActionResult aResult) {
		super(topic, message, system);

		if (!setResult(aResult)) {
			throw new IllegalArgumentException("Invalid result.");
		}
	}

	public ActionResultMessage(String message, SystemEnvironment system, ActionResult aResult) {
		this(DeployTopics.ALL_SEQUENCE, message, system, aResult);
	}

	public ActionResultMessage(String message, SystemId system, ActionResult aResult) {
		super(DeployTopics.ALL_SEQUENCE, message, system);

		if (!setResult(aResult)) {
			throw new IllegalArgumentException("Invalid result.");
		}
	}

	public ActionResultMessage(SystemId system, ActionResult aResult) {
		this(DeployTopics.SEQUENCE_MSG, system, aResult);
	}

	public ActionResult getResult() {
		return result;
	}

	private boolean setResult(ActionResult aResult) {
		if (aResult != null) {
			result = aResult;

			return true;
		}

		return false;
	}

	/**
	 * Returns a string representation of this action result message.
	 * <p>
	 * 
	 * @return A description of this message.
	 */
	public String toString() {
		return new StringBuffer().append(super.toString()).append(" {").append(result).append("}").toString();
	}
}
