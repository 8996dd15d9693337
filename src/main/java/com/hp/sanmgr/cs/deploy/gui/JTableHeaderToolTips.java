package com.hp.sanmgr.cs.deploy.gui;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header that shows a tooltip per column.
 */
public class JTableHeaderToolTips extends JTableHeader {

    /** Tooltips by model column. */
    private String[] toolTips = null;

    public JTableHeaderToolTips( TableColumnModel model ) {
        super( model );
    }

    /**
     * @param tips one tooltip per model column; null entries show none
     */
    public void setToolTips( String[] tips ) {
        toolTips = tips;
    }

    /**
     * The tooltip of the column under the mouse; the header's own tooltip outside the columns.
     */
    public String getToolTipText( MouseEvent event ) {
        int viewColumn = columnAtPoint( event.getPoint() );
        if ( ( viewColumn >= 0 ) && ( toolTips != null ) ) {
            int modelColumn = getColumnModel().getColumn( viewColumn ).getModelIndex();
            if ( ( modelColumn < toolTips.length ) && ( toolTips[modelColumn] != null ) ) {
                return toolTips[modelColumn];
            }
        }
        return super.getToolTipText( event );
    }
}
