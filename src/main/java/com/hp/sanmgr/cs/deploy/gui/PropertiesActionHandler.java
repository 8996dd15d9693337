/*
 * Runs the "properties" deploy action. For each selected host it reads the access mode chosen in
 * the GUI and asks the client to update that host agent's access. It also sets per-column widths
 * on the table and registers a renderer and an editor for the access-selection cells. Its labels
 * come from a resource bundle that is loaded once for the class.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.AddAccessSelection;
import com.hp.sanmgr.cs.deploy.ui.DeployTableModel;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;

import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PropertiesActionHandler extends DeployActionHandler {	
	/**
	 * Model column indices passed to client.getTableModel; accessColumnWidths matches it by
	 * position, so the two arrays must stay the same length.
	 */
	protected int[] columns = new int[] { 0, 1, 2, 3, 4, 5, 6, 13 };

	private int[] accessColumnWidths = new int[] { 70, 80, 120, 220, 70, 120, 70, 120 };
	    
    
    
    public void performAction(HostStatus[] hosts) {
        // Each host is wrapped in its own one-element array, so one update call is made per host,
        // using that host's own mode.
        for (int i=0; i<hosts.length; i++) {
        	String accessMode=gui.getAddAccessSelection(hosts[i]);
        	HostStatus[] currHosts=new HostStatus[1];
        	currHosts[0]=hosts[i];
        	// equals is called on the returned mode, so the GUI must return a non-null selection
        	// for every host.
        	if ( accessMode.equals(AddAccessSelection.IP)) {
        		client.updateHostAgentAccess(currHosts, "ADD_ACCESS_IP");        		
        	} else if ( accessMode.equals(AddAccessSelection.DOMAIN)) {
        		client.updateHostAgentAccess(currHosts, "ADD_ACCESS_DOMAIN");        		
        	} else { // MSUID
        		client.updateHostAgentAccess(currHosts, "ADD_ACCESS_MSUID");
        	}
        }
    }
    


    public DeployTableModel getTableModel() {
        return client.getTableModel(columns);
    }

    static ResourceBundle res = ResourceBundle.getBundle("com.hp.sanmgr.cs.deploy.gui.resource.PropertiesActionHandler");
    
    public PropertiesActionHandler() {
        this.buttonText = res.getString("button_start_access");
        this.stopButtonText = res.getString("button_text_stop_action");
        this.frameText = res.getString("frame_title");
        this.helpContext = res.getString("^help_context");
        this.actionName = "properties";
    }

	public Set getPopupMenuActionNames() {
		// Copied into a new HashSet so callers can change the result without touching the shared
		// set.
		Set ret = new HashSet(ENABLE_ALL_MENU_NOPKG);
		return ret;
	}

	public void setupUI(JTable table) {
		super.setupUI(table);
		TableColumnModel tcm = table.getColumnModel();
		TableColumn tc = null;
        // View column i gets width i; the table must show at least columns.length columns.
        for (int i = 0; i < columns.length; i++) {
            tc = tcm.getColumn(i);
            tc.setPreferredWidth(accessColumnWidths[i]);
        }
        table.setDefaultRenderer(AddAccessSelection.class,
                              	new AddAccessSelectionRenderer());
        table.setDefaultEditor(AddAccessSelection.class,
                              	new AddAccessSelectionEditor());  


	}
}
