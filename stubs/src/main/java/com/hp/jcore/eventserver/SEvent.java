// Stand-in for the component framework's event: a category, a topic bit mask and a payload.
package com.hp.jcore.eventserver;

import java.io.Serializable;

public class SEvent implements Serializable {

    private final String category;
    private final long topic;
    private final Object payload;

    public SEvent(String category, long topic, Object payload) {
        this.category = category;
        this.topic = topic;
        this.payload = payload;
    }

    public String getCategory() {
        return category;
    }

    public long getTopic() {
        return topic;
    }

    public Object getPayload() {
        return payload;
    }

    public String toString() {
        return "SEvent[" + category + ", 0x" + Long.toHexString(topic) + "]";
    }
}
