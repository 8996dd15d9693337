package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.InstallSelection;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Edits an InstallSelection cell with a combo box of its selections, the counterpart of
 * InstallSelectionRenderer. The edited value is the cell's own InstallSelection with the
 * chosen selection set, so a subclass keeps its type.
 */
public class InstallSelectionEditor extends DefaultCellEditor {

    private final JComboBox comboBox;
    private InstallSelection selection = null;

    public InstallSelectionEditor() {
        super( new JComboBox() );
        comboBox = (JComboBox) getComponent();
    }

    public Component getTableCellEditorComponent( JTable table, Object value,
                                                  boolean isSelected, int row, int column ) {
        selection = ( value instanceof InstallSelection ) ? (InstallSelection) value : null;
        if ( selection == null ) {
            comboBox.setModel( new DefaultComboBoxModel() );
        } else {
            comboBox.setModel( new DefaultComboBoxModel( selection.getSelections() ) );
            comboBox.setSelectedIndex( selection.getIndexOf( selection.getSelection() ) );
        }
        // same font as the renderer: slightly smaller than the table's
        Font font = table.getFont();
        comboBox.setFont( font.deriveFont( font.getSize2D() - 2 ) );
        return comboBox;
    }

    /**
     * @return the cell's InstallSelection with the chosen selection set; null for a cell without
     *         one
     */
    public Object getCellEditorValue() {
        Object chosen = comboBox.getSelectedItem();
        if ( ( selection != null ) && ( chosen != null ) ) {
            selection.setSelection( chosen.toString() );
        }
        return selection;
    }
}
