/*
 * Renders a table cell holding an InstallSelection as a combo box that shows the current choice
 * with a localized HTML tooltip, and renders any other cell as a blank label. A new combo box is
 * built on each call. The component returned last is kept so toString can describe it.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.phluid.Resource;
import com.hp.phluid.widget.NavObjectTable;
import com.hp.sanmgr.cs.deploy.ui.InstallSelection;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A dynamic JComboBox renderer for InstallSelection cell values.
 */
public class InstallSelectionRenderer extends JComponent implements TableCellRenderer
{
    private JComboBox comboBox = null;
    private JLabel    emptyLabel = new JLabel();
    /**
     * Holds whichever component the latest call to getTableCellRendererComponent returned.
     */
    private JComponent component = null;

    public static final Resource res = new Resource("com.hp.sanmgr.cs.deploy.ui.resource.InstallSelection");

    /**
     * Constructor for the dynamic combo box renderer
     */
    public InstallSelectionRenderer()
    {
        super();
    }

    public Component getTableCellRendererComponent( final JTable table,
                                                    final Object value,
                                                    final boolean isSelected,
                                                    final boolean hasFocus,
                                                    final int row,
                                                    final int column)
    {
        // Defaults to the blank label, so a cell renders empty when its value is not an
        // InstallSelection, has no choice or the NOSELECTION choice, or offers no choices.
        component = emptyLabel;
        if ( value instanceof InstallSelection )
        {
            final InstallSelection installSelection = (InstallSelection) value;
            final String selected = installSelection.getSelection();
            if ( selected != null && !selected.equals(InstallSelection.NOSELECTION) ){
                final String [] selections = installSelection.getSelections();
                final int size = selections.length;
                if ( size > 0 && selected != null ) {
                    comboBox = new JComboBox(selections);
                    // The index that getIndexOf returns for the chosen string decides which entry
                    // the closed combo box displays.
                    comboBox.setSelectedIndex(installSelection.getIndexOf(selected));
                    component = comboBox;

                    // determine the correct tool tip based on what we selected thru the UI
                    String tip = selected;
                    try
                    {
                        // The four known choices get a localized tooltip. Any other choice, or a
                        // resource lookup that throws, leaves the choice string itself as the
                        // tooltip text.
                        if ( selected.equals(InstallSelection.NOACTION) ) { tip = res.getString("tooltip_NOACTION"); }
                        else if ( selected.equals(InstallSelection.INSTALL) ) { tip = res.getString("tooltip_INSTALL"); }
                        else if ( selected.equals(InstallSelection.REMOVE) ) { tip = res.getString("tooltip_REMOVE"); }
                        else if ( selected.equals(InstallSelection.UPDATE) ) { tip = res.getString("tooltip_UPDATE"); }
                    }
                    catch ( Exception e )
                    {
                        // do nothing.... stick with the defaults
                    }
                    // The tooltip is wrapped as HTML using the combo box's own font.
                    String tiptxt = NavObjectTable.createHtmlTooltip(tip, component.getFont());
                    component.setToolTipText(tiptxt);
                }
            }
        }
        // use a slightly smaller font than the table
        Font font = table.getFont();
        float currSize = (float) font.getSize2D();
        // The combo box and the blank label both get a font two points smaller than the table's;
        // for example, a 12-point table font gives 10.
        font = font.deriveFont((float) (currSize - 2));
        component.setFont(font);
        return component;
    }

    /**
     * Return a string representation of the current component
     * @return String representation of the "current" component
     */
    public String toString()
    {
        // Describes the component produced by the most recent render call.
        return component.toString();
    }

}
