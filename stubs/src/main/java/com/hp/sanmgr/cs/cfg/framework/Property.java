// Stand-in for the configuration framework's named value.
package com.hp.sanmgr.cs.cfg.framework;

import java.io.Serializable;

public interface Property extends Serializable {
    Descriptor getDescriptor();

    Object getValue();
}
