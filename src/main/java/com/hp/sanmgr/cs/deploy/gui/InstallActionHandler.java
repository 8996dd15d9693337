/*
 * Starts an install for the selected hosts. When the configuration enables the need-update test,
 * hosts that need no updates are marked finished and reported to the GUI, and only the remaining
 * hosts go to the client's package update. Otherwise every host is passed on unchanged.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;
import com.hp.sanmgr.cs.deploy.ui.RepairHint;

import java.util.ArrayList;
import java.util.ResourceBundle;

public class InstallActionHandler extends DeployActionHandler {
    static ResourceBundle res;

    static {
        res = ResourceBundle.getBundle("com.hp.sanmgr.cs.deploy.gui.resource.InstallActionHandler");
    }

    public void performAction(HostStatus[] hosts) {
        if (DeployClientFactory.getConfig().isNeedUpdateTestEnabled()) {
            ArrayList hostList = new ArrayList();
	    for ( int i=0; i<hosts.length; i++ ) {
		HostStatus host = hosts[i];
		// A host that needs no updates is shown as done, at 100 percent with status 1 and the
		// index repair hint, instead of being sent to the client.
		if (gui.areUpdatesNeeded(host, false))
		    hostList.add(host);
		else {
                    String msg = res.getString("str_no_install_needed");
		    host.setProcessStep(msg);
		    host.setProgress(100);
		    host.setStatus(1);
		    String repairHint = RepairHint.HINT_INDEX;
		    gui.uiProgressUpdate( host, 100, msg, 1, repairHint, 10, actionName + ":" + "AGENT_INSTALL" );
		}
	    }

            // continue only if some hosts really need installs...
            int size = hostList.size();
            // Returns without calling the client when every host was skipped, which includes an
            // empty input array.
            if (size == 0)
                return;

            HostStatus[] checkedHosts = new HostStatus[size];
            // The presized array lets toArray fill it in place and keeps the HostStatus[] runtime
            // type that the cast needs.
            checkedHosts = (HostStatus[]) hostList.toArray(checkedHosts);
            client.updateInstallPackages(checkedHosts);
	}
	// proceed with updates...
	else { client.updateInstallPackages(hosts); }
    }
    
    public InstallActionHandler() {
        this.buttonText = InstallActionHandler.res.getString("button_start_install");
        this.stopButtonText = InstallActionHandler.res.getString("button_text_stop_action");
        this.frameText = InstallActionHandler.res.getString("frame_title");
        this.helpContext = InstallActionHandler.res.getString("^help_context");
        this.actionName = "install";
    }
    
    public boolean isChecklistEnabled() {
        return true;
    }
}
