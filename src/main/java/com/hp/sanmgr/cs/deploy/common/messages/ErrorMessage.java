package com.hp.sanmgr.cs.deploy.common.messages;

import com.hp.sanmgr.cs.harvester.messages.Message;

public class ErrorMessage extends DeployMessage {
	/**
	 * This field is used when a class implementing Serializable needs to ensure
	 * that the next implementation of the class still accept the object
	 * previously serialized even though the implementations are different.
	 */
	static final long serialVersionUID = 1435234507234500904L;

	private Message errorMessage;

	public ErrorMessage(long topic, String message, DeployMessage anErrorMessage) {
		super(DeployTopics.CATEGORY_ERROR, topic, message);

		errorMessage = anErrorMessage;
	}

	public Message getError() {
		return errorMessage;
	}

	/**
	 * Returns a string representation of this error message.
	 * <p>
	 * 
	 * @return A description of this message.
	 */
	public String toString() {
		return new StringBuffer().append(super.toString()).append(" - ERROR: '").append(errorMessage).append("'").toString();
	}
}
