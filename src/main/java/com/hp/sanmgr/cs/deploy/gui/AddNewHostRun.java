/*
 * Runs on its own thread, named "client_AddNewHost". It adds each given host to the GUI, marks it
 * pending and records its IP in the GUI's pending set, then asks the client to authenticate the
 * whole batch. Exceptions and action counts are cleared only when no action-done was already
 * pending.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.HostStatus;

/**
 * Separate thread to add new hosts.
 */
class AddNewHostRun extends Thread {
    public AddNewHostRun( DeployGUI gui, HostStatus[] hosts ) {
        super( "client_AddNewHost" );
        this.gui = gui;
        this.hosts = hosts;
    }

    public void run() {
        try {
            HostStatus host;
            String ip;

            for ( int i = 0; i < hosts.length; i++ ) {
                host = hosts[i];
                gui.addHost( host );
                ip = host.getIP();

                gui.pendingHostStatus( host );
                gui.addPendingSet.add( ip );
            }

            gui.client.authenticateHosts( hosts );
        } catch ( Exception e ) {
            gui.log.always( "DeployGUI.doAddSingleHost error:", e );
            gui.setBusy( false );
        }

        // An exception in the loop or during authentication is logged and skips the rest of the
        // batch, but the steps below still run.
        if ( !gui.actionDonePending ) {
            gui.exceptions.clear();
            gui.clearActionCounts();
        }

        gui.actionDonePending = true;
        gui.setBusy( false );
    }

    HostStatus[] hosts;
    private final DeployGUI gui;

}
