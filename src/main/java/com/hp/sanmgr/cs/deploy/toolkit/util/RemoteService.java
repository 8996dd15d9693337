package com.hp.sanmgr.cs.deploy.toolkit.util;

/** Common interface for all Remote Services.
 *
 */
public interface RemoteService {

    /** Shutdown the service and release acquired resources.
     */
    public void shutdown();
}
