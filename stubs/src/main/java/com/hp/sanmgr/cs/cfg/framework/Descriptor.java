// Stand-in for the configuration framework's property and configuration names.
package com.hp.sanmgr.cs.cfg.framework;

import java.io.Serializable;

public interface Descriptor extends Serializable {
    String getId();
}
