// Stand-in for the configuration framework's number property.
package com.hp.sanmgr.cs.cfg.framework;

public class NumberProperty extends AbstractProperty {

    public NumberProperty(Descriptor descriptor, Number value) {
        super(descriptor, value);
    }

    public Number numberValue() {
        return (Number) getValue();
    }
}
