/*
 * Handles right-button releases on the host table. The clicked row and column and a single-row
 * flag are stored on the GUI. With one row selected, it either ends a cell edit in progress or
 * selects the clicked cell and shows the single-host menu, passing whether that host is busy. With
 * several rows selected, it shows the multi-select menu.
 */
package com.hp.sanmgr.cs.deploy.gui;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;

class PopupMouseAdapter extends MouseAdapter {
    PopupMouseAdapter( DeployGUI gui ) {
        this.gui = gui;
    }

    @Override
	@SuppressWarnings("deprecation")
	public void mouseReleased( MouseEvent e ) {
        int modifiers = e.getModifiers();
        if ( ( e.getID() == MouseEvent.MOUSE_RELEASED ) & ( ( modifiers & InputEvent.BUTTON3_MASK ) != 0 ) ) {
            gui.singleRowSelected = true;

            if ( gui.hostTable.getSelectedRowCount() > 1 ) {
                gui.singleRowSelected = false;
            }

            Point pnt = new Point( e.getX(), e.getY() );
            gui.mouseTableColumn = gui.hostTable.columnAtPoint( pnt );
            gui.mouseTableRow = gui.hostTable.rowAtPoint( pnt );

            if ( gui.singleRowSelected ) {
                if ( gui.hostTable.isEditing() ) {
                    // While a cell is being edited, the click only stops the edit and no menu is
                    // shown.
                    DefaultCellEditor ce = (DefaultCellEditor) gui.hostTable.getCellEditor();
                    ce.stopCellEditing();
                } else {
                    // Select the entire row when right click.
                    gui.hostTable.clearSelection();
                    gui.hostTable.addRowSelectionInterval( gui.mouseTableRow, gui.mouseTableRow );
                    gui.hostTable.addColumnSelectionInterval( gui.mouseTableColumn, gui.mouseTableColumn );

                    boolean hostBusy = gui.model.getRow( gui.mouseTableRow ).isBusy();
                    gui.mousePopupMenu.show( gui.hostTable, pnt.x, pnt.y, hostBusy );
                }
            } else {
                gui.mouseMultiselectPopupMenu.show( gui.hostTable, pnt.x, pnt.y );
            }
        } else {
            // Other releases go to MouseAdapter's empty mousePressed, so nothing happens.
            super.mousePressed( e );
        }
    }

    private final DeployGUI gui;
}
