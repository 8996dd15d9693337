// Stand-in for the framework's resource key: names its factory and the resource it stands for.
package com.hp.sanmgr.cs.util.resources;

public interface Key {
    String getType();

    Object getResource();
}
