// Stand-in for the component framework's host-wide helpers.
package com.hp.jcore.framework;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class JCoreFramework {

    public static InetAddress getLocalHost() throws UnknownHostException {
        return InetAddress.getLocalHost();
    }

    /** The fully qualified name of this machine, or its address when it has no name. */
    public static String getLocalHostName() {
        try {
            return getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
