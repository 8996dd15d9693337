// Stand-in for the component framework's status of a component: a general status, a time,
// messages and named child statuses.
package com.hp.jcore.framework;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StatusContainer implements Serializable {

    private int generalStatus;
    private long time;
    private String[] messages = new String[0];
    private final Map children = new LinkedHashMap();

    public StatusContainer() {
    }

    public StatusContainer(int generalStatus, long time, String[] messages) {
        this.generalStatus = generalStatus;
        this.time = time;
        setMessage(messages);
    }

    public int getGeneralStatus() {
        return generalStatus;
    }

    public void setGeneralStatus(int status) {
        generalStatus = status;
    }

    public long getTime() {
        return time;
    }

    public String[] getMessage() {
        return messages;
    }

    public void setMessage(String[] messages) {
        this.messages = messages == null ? new String[0] : messages;
    }

    public Set getContainerNames() {
        return children.keySet();
    }

    public StatusContainer getChildContainer(String name) {
        return (StatusContainer) children.get(name);
    }
}
