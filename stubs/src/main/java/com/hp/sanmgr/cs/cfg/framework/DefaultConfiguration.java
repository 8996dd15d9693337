// Stand-in for the configuration framework's configuration tree, kept in insertion order.
package com.hp.sanmgr.cs.cfg.framework;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultConfiguration implements Configuration {

    private final Descriptor descriptor;
    private final Map properties = new LinkedHashMap();

    public DefaultConfiguration(Descriptor descriptor) {
        this.descriptor = descriptor;
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }

    public Property get(Descriptor key) {
        return (Property) properties.get(key.getId());
    }

    /** Adds the property, replacing one with the same descriptor id. */
    public void put(Property property) {
        properties.put(property.getDescriptor().getId(), property);
    }

    public int size() {
        return properties.size();
    }

    public Enumeration properties() {
        return Collections.enumeration(properties.values());
    }
}
