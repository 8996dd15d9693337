// Stand-in for the component framework's host-wide helpers.
package com.hp.jcore.framework;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class JCoreFramework {

    public static InetAddress getLocalHost() throws UnknownHostException {
        return InetAddress.getLocalHost();
    }

    /** The name this machine has in the framework: the address hosts bind to (see ServerFramework). */
    public static String getLocalHostName() {
        return ServerFramework.getHost();
    }
}
