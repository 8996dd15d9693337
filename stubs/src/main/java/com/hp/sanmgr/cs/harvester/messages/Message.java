// Stand-in for the message engine's message: a category, a topic bit mask and a text.
package com.hp.sanmgr.cs.harvester.messages;

import java.io.Serializable;

public interface Message extends Serializable {
    String getCategory();

    long getTopic();

    String getMessage();

    /** The message as the payload of an event. */
    Object toEvent();
}
