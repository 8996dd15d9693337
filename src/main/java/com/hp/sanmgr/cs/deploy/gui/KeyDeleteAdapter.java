/*
 * Key listener that deletes the GUI's selected rows when Delete is pressed and ignores every other
 * key.
 */
package com.hp.sanmgr.cs.deploy.gui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enables the delete key in the host table.
 */
class KeyDeleteAdapter extends KeyAdapter {
    KeyDeleteAdapter( DeployGUI gui ) {
        this.gui = gui;
    }

    @Override
	public void keyPressed( KeyEvent e ) {
        if ( e.getKeyCode() == KeyEvent.VK_DELETE ) {
            gui.deleteSelectedRows();
        }
    }

    private final DeployGUI gui;
}
