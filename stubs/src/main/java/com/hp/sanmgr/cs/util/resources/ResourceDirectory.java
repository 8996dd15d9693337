// Stand-in for the framework's directory of key factories, which hands out one lock per resource.
package com.hp.sanmgr.cs.util.resources;

import java.util.HashMap;
import java.util.Map;

public class ResourceDirectory {

    private static final ResourceDirectory INSTANCE = new ResourceDirectory();

    private final Map factories = new HashMap();
    private final Map locks = new HashMap();

    public static ResourceDirectory getInstance() {
        return INSTANCE;
    }

    /** Registers a factory under a name; a later definition of the same name replaces it. */
    public synchronized void define(String name, KeyFactory factory) {
        factories.put(name, factory);
    }

    public synchronized Key findKey(KeyDescriptor descriptor) {
        KeyFactory factory = (KeyFactory) factories.get(descriptor.getFactoryName());
        if (factory == null) {
            throw new IllegalArgumentException("No key factory " + descriptor.getFactoryName());
        }
        return factory.getKey(descriptor);
    }

    /** The same lock for equal keys. */
    public synchronized Lock findLock(Key key) {
        Lock lock = (Lock) locks.get(key);
        if (lock == null) {
            lock = ((KeyFactory) factories.get(key.getType())).getLock(key.getResource());
            locks.put(key, lock);
        }
        return lock;
    }
}
