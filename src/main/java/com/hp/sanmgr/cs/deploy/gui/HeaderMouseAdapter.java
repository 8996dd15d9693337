/*
 * Handles clicks on the host table header. Clicks are ignored while the GUI is busy or when they
 * land outside the counted columns. Otherwise the column may be passed to the renderer, and the
 * column is selected and the header repainted.
 */
package com.hp.sanmgr.cs.deploy.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

class HeaderMouseAdapter extends MouseAdapter {
    private final DeployGUI gui;

    HeaderMouseAdapter( DeployGUI gui ) {
        this.gui = gui;
    }

    @Override
	public void mouseClicked( MouseEvent event ) {
        if ( gui.isBusy() ) {
            return;
        }

        JTableHeader header = (JTableHeader) event.getSource();
        int index = header.columnAtPoint( event.getPoint() );

        // columnAtPoint returns -1 when the point is over no column.
        if ( ( index < 0 ) || ( index >= gui.tableColumnCount ) ) {
            return;
        }

        Class dataType = gui.hostTable.getModel().getColumnClass( index );
        // getInterfaces lists only the interfaces the class declares directly, so a type that
        // inherits Comparable is not matched.
        Class interfaces[] = dataType.getInterfaces();

        // Only columns whose data type is Comparable are passed to the renderer
        for ( int i = 0; i < interfaces.length; i++ ) {
            if ( interfaces[i].equals( Comparable.class ) ) {
                gui.renderer.columnSelected( index );
                break;
            }
        }

        gui.hostTable.setColumnSelectionInterval( index, index );
        header.repaint();
    }
}
