// Stand-in for the component framework's client: logs on to the host named by the target's
// SERVER_HOST (reached at its address on the port of all hosts, see ServerFramework). Sign-in is
// not rebuilt: the logon succeeds when the host answers.
package com.hp.jcore.framework;

import com.hp.jcore.eventserver.EventServerIF;
import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.util.ProfileDictionary;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;

import java.io.IOException;

public class ClientFramework extends JCoreFramework {

    /** waitForLogon: the host answered. */
    public static final int LOGON_OK = 0;
    /** waitForLogon: no host answers at the target's address. */
    public static final int LOGON_NO_HOST = 1;

    private final String host;
    private ConnectionService session;
    private ClientComponentMgr componentMgr;

    public ClientFramework(ProfileDictionary profile, ServiceDescriptor target) {
        host = target.getServerHost();
    }

    /** Connects to the host; 0 when it answers, else a code getLoginResultMsg explains. */
    public synchronized int waitForLogon() {
        try {
            session = HostConnectionService.connect(host);
            componentMgr = new ClientComponentMgr(this, session,
                    new LocalEventServer((EventServerIF) session.find(EventServerIF.NAME)));
            return LOGON_OK;
        } catch (IOException | RuntimeException e) {
            return LOGON_NO_HOST;
        }
    }

    public static String getLoginResultMsg(int code) {
        return code == LOGON_OK ? "Logged on." : "No host answers at the address given.";
    }

    /** The logged-on host's component manager; null before a logon. */
    public ClientComponentMgr getComponentMgr() {
        return componentMgr;
    }

    public AdminIF getAdminInterface() {
        try {
            return session == null ? null : (AdminIF) session.find(AdminIF.NAME);
        } catch (IOException e) {
            return null;
        }
    }
}
