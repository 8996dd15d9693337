// Stand-in for the configuration framework's yes/no property.
package com.hp.sanmgr.cs.cfg.framework;

public class BooleanProperty extends AbstractProperty {

    public BooleanProperty(Descriptor descriptor, Boolean value) {
        super(descriptor, value);
    }

    public boolean booleanValue() {
        return ((Boolean) getValue()).booleanValue();
    }
}
