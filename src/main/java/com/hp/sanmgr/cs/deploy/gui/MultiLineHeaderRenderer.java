/*
 * Draws a header cell as a list with one centred row per line of the header text;
 * getTableCellRendererComponent refills this one list each time a cell is drawn.
 */
package com.hp.sanmgr.cs.deploy.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer that shows the header text split at each newline, one centred line per row,
 * in the look of the table header.
 */
public class MultiLineHeaderRenderer extends JList implements TableCellRenderer {

    public MultiLineHeaderRenderer() {
        setOpaque( true );
        // The header's cell border, together with the header colours and font set per cell, makes
        // the list look like a normal header cell.
        setBorder( UIManager.getBorder( "TableHeader.cellBorder" ) );
        DefaultListCellRenderer lineRenderer = new DefaultListCellRenderer();
        lineRenderer.setHorizontalAlignment( JLabel.CENTER );
        setCellRenderer( lineRenderer );
    }

    public Component getTableCellRendererComponent( JTable table, Object value,
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int column ) {
        JTableHeader header = ( table == null ) ? null : table.getTableHeader();
        if ( header != null ) {
            setForeground( header.getForeground() );
            setBackground( header.getBackground() );
            setFont( header.getFont() );
        }
        String text = ( value == null ) ? "" : value.toString();
        // "Free\nSpace" becomes the rows "Free" and "Space"; split drops trailing empty strings,
        // so a final newline adds no empty row.
        setListData( text.split( "\n" ) );
        return this;
    }
}
