// Stand-in for the component framework's service manager.
package com.hp.jcore.framework;

public class ServiceManager {

    /** The port remote objects are exported on: any free one. */
    public static int getSuggestedRemotePort() {
        return 0;
    }
}
