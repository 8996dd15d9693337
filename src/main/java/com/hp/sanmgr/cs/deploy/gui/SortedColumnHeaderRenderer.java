package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.DeployTableModel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer of the host table: sorts the model by the column clicked and marks that
 * column's header with an up (ascending) or down (descending) arrow.
 * <p>
 * One instance is shared by every column of the table.
 */
public class SortedColumnHeaderRenderer extends DefaultTableCellRenderer {

    private final DeployTableModel model;

    /** View column the rows are sorted by; DeployGUI sorts by column 1 before the first click. */
    private int sortColumn = 1;
    private boolean ascending = true;

    public SortedColumnHeaderRenderer( DeployTableModel model ) {
        this.model = model;
        setHorizontalAlignment( JLabel.CENTER );
        setHorizontalTextPosition( JLabel.LEFT );
    }

    /**
     * Sorts by the view column: a second click on the sorted column reverses the order, a click
     * on another column sorts it ascending.
     */
    public void columnSelected( int viewColumn ) {
        if ( viewColumn == sortColumn ) {
            ascending = !ascending;
        } else {
            sortColumn = viewColumn;
            ascending = true;
        }
        model.sortRows( viewColumn, ascending );
    }

    public Component getTableCellRendererComponent( JTable table, Object value,
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int column ) {
        // Header look of the table's own header.
        JTableHeader header = ( table == null ) ? null : table.getTableHeader();
        if ( header != null ) {
            setForeground( header.getForeground() );
            setBackground( header.getBackground() );
            setFont( header.getFont() );
        }
        setBorder( UIManager.getBorder( "TableHeader.cellBorder" ) );
        setText( ( value == null ) ? "" : value.toString() );

        Icon arrow = null;
        if ( column == sortColumn ) {
            arrow = UIManager.getIcon( ascending ? "Table.ascendingSortIcon" : "Table.descendingSortIcon" );
            if ( arrow == null ) {
                setText( getText() + ( ascending ? " \u25b2" : " \u25bc" ) );
            }
        }
        setIcon( arrow );
        return this;
    }
}
