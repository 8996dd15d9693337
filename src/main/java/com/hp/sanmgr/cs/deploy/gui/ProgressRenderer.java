package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.Progress;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a Progress cell as a ProgressLabel bar showing the percentage.
 */
public class ProgressRenderer implements TableCellRenderer {

    private final ProgressLabel label = new ProgressLabel();

    public ProgressRenderer() {
        label.setDisplayMode( ProgressLabel.SHOW_PERCENT );
    }

    public Component getTableCellRendererComponent( JTable table, Object value,
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int column ) {
        // The label paints its own background, so it follows the selection colours.
        if ( isSelected ) {
            label.setForeground( table.getSelectionForeground() );
            label.setBackground( table.getSelectionBackground() );
        } else {
            label.setForeground( table.getForeground() );
            label.setBackground( table.getBackground() );
        }
        label.setFont( table.getFont() );

        // The label cannot paint without a Progress, so a cell without one shows 0 %.
        Progress progress = ( value instanceof Progress ) ? (Progress) value : new Progress( 0 );
        label.setProgress( progress );
        label.setToolTipText( progress.toString() );
        return label;
    }
}
