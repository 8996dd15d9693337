package com.hp.sanmgr.cs.deploy.gui;

import com.hp.phluid.widget.NavObjectTable;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a text cell and shows the whole text as its tooltip, so that text cut off by a narrow
 * column can still be read.
 */
public class TextRenderer extends DefaultTableCellRenderer {

    protected void setValue( Object value ) {
        String text = ( value == null ) ? "" : value.toString();
        setText( text );
        // Empty cells show no tooltip.
        setToolTipText( ( text.length() == 0 ) ? null : NavObjectTable.createHtmlTooltip( text, getFont() ) );
    }
}
