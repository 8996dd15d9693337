// Stand-in for the configuration framework's text property.
package com.hp.sanmgr.cs.cfg.framework;

public class StringProperty extends AbstractProperty {

    public StringProperty(Descriptor descriptor, String value) {
        super(descriptor, value);
    }

    public String stringValue() {
        return (String) getValue();
    }
}
