/*
 * Runs the update step for the selected hosts through the deploy client's updateInstallPackages.
 * With the configuration's need-update test on, only hosts for which the GUI reports pending
 * updates are sent. The others get no command and, unlike in the remove handler, no progress
 * update, and if no host needs updates nothing is sent.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Controller of the "update" phase.
 */
public class UpdateActionHandler extends DeployActionHandler
{
    public void performAction(HostStatus[] hosts)
    {
        // With the test off, every selected host goes to the client unfiltered.
        if (DeployClientFactory.getConfig().isNeedUpdateTestEnabled()) {
            ArrayList hostList = new ArrayList();
            for (int i = 0; i < hosts.length; i++) {
                HostStatus host = hosts[i];

                // If no updates are needed, then there's no need to send it
                // a command.

                if (gui.areUpdatesNeeded(host, true)) {
                    hostList.add(host);
                }
            }
            int size = hostList.size();
            if (size == 0) {
                // We have no hosts to start, so we will not start any action.
                return;
            }
            HostStatus[] checkedHosts = new HostStatus[size];
            // toArray fills the exactly sized array and returns it, so only hosts needing updates
            // reach the client.
            checkedHosts = (HostStatus[])hostList.toArray(checkedHosts);
            client.updateInstallPackages(checkedHosts);
        } else {
            client.updateInstallPackages(hosts);
        }

    }

    public UpdateActionHandler()
    {
		buttonText = res.getString("button_start_update");
		stopButtonText = res.getString("button_text_stop_action");
		frameText = res.getString("frame_title");
        helpContext = res.getString("^help_context");
        actionName = "update";
	}

    public Set getPopupMenuActionNames()
    {
        // Each call returns a new HashSet, so a caller that changes it leaves
        // ENABLE_ALL_MENU_NOPKG untouched.
        HashSet ret = new HashSet(ENABLE_ALL_MENU_NOPKG);
        return ret;
    }
    
    static ResourceBundle res =
            ResourceBundle.getBundle("com.hp.sanmgr.cs.deploy.gui.resource.UpdateActionHandler");
}
