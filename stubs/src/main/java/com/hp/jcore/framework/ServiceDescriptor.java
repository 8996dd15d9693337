// Stand-in for the component framework's description of a service: string values by key.
package com.hp.jcore.framework;

import java.io.Serializable;
import java.util.Properties;

public class ServiceDescriptor implements Serializable {

    protected final Properties values = new Properties();

    public ServiceDescriptor() {
    }

    public String getStringValue(String key) {
        return values.getProperty(key);
    }

    public void setStringValue(String key, String value) {
        values.setProperty(key, value);
    }
}
