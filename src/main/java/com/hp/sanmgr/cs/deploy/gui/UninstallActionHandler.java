/*
 * Runs the remove step for the hosts the user selected, handing them to the deploy client's
 * uninstallHostAgent. When the configuration's need-update test is on, hosts with no installed
 * packages are marked finished through the GUI and kept out of the call, and if none remain
 * nothing is sent. The constructor loads the button, frame and help texts from this class's own
 * bundle and sets the action name that tags progress updates.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;
import com.hp.sanmgr.cs.deploy.ui.RepairHint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Controller of the "remove" phase (Uninstall).
 */
public class UninstallActionHandler extends DeployActionHandler
{

    public void performAction(HostStatus[] hosts)
    {
        // With the test off, every selected host goes to the client unfiltered.
        if (DeployClientFactory.getConfig().isNeedUpdateTestEnabled()) {
            ArrayList hostList = new ArrayList();
            for (int i = 0; i < hosts.length; i++) {
                HostStatus host = hosts[i];

                // if there are no packages installed, we have nothing to do here.

                if (host.getInstalledPackages().size() > 0) {
                    hostList.add(host);
                }
                else {
                    // No packages: report the host as finished and passed.
                    String msg = res.getString("str_no_hostagent_to_uninstall");
                    host.setProcessStep(msg);
                    host.setProgress(100);
                    // Status 1 is the code StatusRenderer shows with the passed text and icon.
                    host.setStatus(1);
                    String repairHint = RepairHint.HINT_INDEX;
                    // Because the constructor sets actionName to remove, the tag passed here reads
                    // remove:AGENT_REMOVE. The same message, 100 percent and status 1 were also
                    // stored on the host object just above.
                    gui.uiProgressUpdate(host, 100, msg, 1, repairHint, 10,
                                            new StringBuffer().append(actionName).append(":")
                                                .append("AGENT_REMOVE").toString());
                }
            }
            int size = hostList.size();
            if (size == 0) {
                // We have no hosts to start, so we will not start any action.
                return;
        	}
            HostStatus[] checkedHosts = new HostStatus[size];
            // toArray fills the exactly sized array and returns it, so only hosts with packages
            // reach the client.
            checkedHosts = (HostStatus[])hostList.toArray(checkedHosts);
            client.uninstallHostAgent(checkedHosts);
        } else {
            client.uninstallHostAgent(hosts);
        }

    }

    public UninstallActionHandler()
    {
		buttonText = res.getString("button_start_uninstall");
		stopButtonText = res.getString("button_text_stop_action");
		frameText = res.getString("frame_title");
        helpContext = res.getString("^help_context");
        actionName = "remove";
	}

    public Set getPopupMenuActionNames()
    {
        // Each call returns a new HashSet, so a caller that changes it leaves
        // ENABLE_ALL_MENU_NOPKG untouched.
        HashSet ret = new HashSet(ENABLE_ALL_MENU_NOPKG);
        return ret;
    }
    
    /**
     * The bundle loads when the class initializes; getBundle throws MissingResourceException
     * rather than returning null if the bundle is absent.
     */
    static ResourceBundle res =
            ResourceBundle.getBundle("com.hp.sanmgr.cs.deploy.gui.resource.UninstallActionHandler");
}
