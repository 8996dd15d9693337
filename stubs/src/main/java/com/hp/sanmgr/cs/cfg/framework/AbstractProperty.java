// Stand-in for the configuration framework's base property.
package com.hp.sanmgr.cs.cfg.framework;

public abstract class AbstractProperty implements Property {

    private final Descriptor descriptor;
    private final Object value;

    protected AbstractProperty(Descriptor descriptor, Object value) {
        this.descriptor = descriptor;
        this.value = value;
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }

    public Object getValue() {
        return value;
    }
}
