// Stand-in for the configuration framework's configuration tree: properties by descriptor id.
package com.hp.sanmgr.cs.cfg.framework;

import java.io.Serializable;
import java.util.Enumeration;

public interface Configuration extends Serializable {
    Descriptor getDescriptor();

    Property get(Descriptor descriptor);

    void put(Property property);

    /** The number of properties. */
    int size();

    Enumeration properties();
}
