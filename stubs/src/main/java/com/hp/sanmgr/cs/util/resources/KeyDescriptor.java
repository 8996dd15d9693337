// Stand-in for the framework's description of a key: the factory name and its values.
package com.hp.sanmgr.cs.util.resources;

import java.util.HashMap;
import java.util.Map;

public class KeyDescriptor {

    private final String factoryName;
    private final Map values = new HashMap();

    public KeyDescriptor(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }
}
