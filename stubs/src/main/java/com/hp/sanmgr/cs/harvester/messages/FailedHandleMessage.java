// Stand-in for the message engine's report that no handler could be built for a message.
package com.hp.sanmgr.cs.harvester.messages;

public class FailedHandleMessage implements Message {

    public static final String CATEGORY = "HarvesterError";

    private final Message failedMessage;

    public FailedHandleMessage(Message failedMessage) {
        this.failedMessage = failedMessage;
    }

    public Message getFailedMessage() {
        return failedMessage;
    }

    public String getCategory() {
        return CATEGORY;
    }

    public long getTopic() {
        return 1L;
    }

    public String getMessage() {
        return "Failed to handle message";
    }

    public Object toEvent() {
        return failedMessage.toEvent();
    }
}
