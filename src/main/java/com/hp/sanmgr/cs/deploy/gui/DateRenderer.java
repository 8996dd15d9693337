package com.hp.sanmgr.cs.deploy.gui;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a Date cell as local date and time. A Date of 0 milliseconds stands for an unknown
 * time (see DeployTableModel sorting) and renders empty.
 */
public class DateRenderer extends DefaultTableCellRenderer {

    private final DateFormat format =
            DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM );

    protected void setValue( Object value ) {
        if ( ( value instanceof Date ) && ( ( (Date) value ).getTime() != 0 ) ) {
            setText( format.format( (Date) value ) );
        } else {
            setText( "" );
        }
    }
}
