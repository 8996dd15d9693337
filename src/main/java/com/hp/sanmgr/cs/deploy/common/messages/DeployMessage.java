package com.hp.sanmgr.cs.deploy.common.messages;

import com.hp.sanmgr.cs.harvester.messages.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * <p>
 * Base class for all deployment messages. A deployment message has a category
 * and a topic (see DeployTopics).
 * </p>
 */
public class DeployMessage implements Message, Serializable {
	/**
	 * This field is used when a class implementing Serializable needs to ensure
	 * that the next implementation of the class still accept the object
	 * previously serialized even though the implementations are different.
	 */
	static final long serialVersionUID = 3419087145972345834L;

	private long topic;

	private String message;

	private String category;

	public DeployMessage(String aCategory, long aTopic, String messageDescription) {
		category = aCategory;
		topic = aTopic;

		if (messageDescription == null) {
			throw new IllegalArgumentException("Invalid message description");
		}

		message = messageDescription;
	}

	public DeployMessage(long aTopic, String messageDescription) {
		this(DeployTopics.CATEGORY, aTopic, messageDescription);
	}

	public String getCategory() {
		return category;
	}

	public String getMessage() {
		return message;
	}

	public long getTopic() {
		return topic;
	}

	/**
	 * Returns an object that can be packaged within a harvester event.
	 * <p>
	 * 
	 * @return An object for this system message.
	 * @throws IllegalStateException
	 *             if the message could not serialized into an object.
	 */
	public Object toEvent() {
		try {
			ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();

			ObjectOutputStream oOutStream = new ObjectOutputStream(bOutStream);

			oOutStream.writeObject(this);

			oOutStream.close();

			byte[] serializedObject = bOutStream.toByteArray();

			return serializedObject;
		} catch (IOException exception) {
			throw new IllegalStateException(new StringBuffer().append("Could not write out message '").append(toString()).append("'.")
					.toString());
		}
	}

	/**
	 * Returns a deploy message that was serialized into an object.
	 * <p>
	 * 
	 * @param payload
	 *            An object representing a system message.
	 * @throws IllegalStateException
	 *             if the message could not serialized back into a message.
	 */
	public static DeployMessage restoreEvent(Object payload) {
		if (payload == null) {
			throw new IllegalArgumentException("Message is null");
		}

		try {
			byte[] serializedObject = (byte[]) payload;

			ByteArrayInputStream bInStream = new ByteArrayInputStream(serializedObject);

			ObjectInputStream oInStream = new ObjectInputStream(bInStream);

			Object otherObject = oInStream.readObject();

			return (DeployMessage) otherObject;
		} catch (ClassNotFoundException exception) {
			throw new IllegalArgumentException("Object could not be created.");
		} catch (IOException exception) {
			throw new IllegalStateException(new StringBuffer().append("Could not read message '").append(payload).append("'.")
					.toString());
		} catch (ClassCastException exception) {
			throw new IllegalArgumentException("Object not a message.");
		}
	}

	/**
	 * Returns a string representation of this message.
	 * <p>
	 * 
	 * @return A description of this message.
	 */
	public String toString() {
		return new StringBuffer().append("Category: '").append(getCategory()).append("' Topic: '").append(getTopic()).append(
				"' Message: '").append(getMessage()).append("'").toString();
	}
}
