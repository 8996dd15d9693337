// Stand-in for the framework's resource lock.
package com.hp.sanmgr.cs.util.resources;

public interface Lock {
    void acquire();

    void release();
}
