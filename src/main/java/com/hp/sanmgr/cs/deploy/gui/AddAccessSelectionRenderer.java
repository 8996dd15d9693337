/*
 * Renders a table cell holding an AddAccessSelection. When the value carries a real selection and
 * a non-empty list of choices, it returns a freshly built combo box set to that choice, with an
 * HTML tooltip whose text comes from the resource bundle. Otherwise it returns the shared empty
 * label. Either way the returned component gets the table's font shrunk by two points, and it is
 * kept so toString can describe the last render.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.phluid.widget.NavObjectTable;
import com.hp.sanmgr.cs.deploy.ui.AddAccessSelection;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
	Table cell renderer that shows an AddAccessSelection as a
	JComboBox containing the available selections, with a tooltip
	describing the current selection. Cells without a selection are
	rendered as an empty label. <b>Note:</b> a new JComboBox is created
	on every render.
*/
public class AddAccessSelectionRenderer extends javax.swing.JComponent
		implements javax.swing.table.TableCellRenderer {

	private JComboBox comboBox = null;
	private JLabel emptyLabel = new JLabel();
	/**
	 * The component returned by the most recent render, either emptyLabel or the latest comboBox;
	 * toString delegates to it.
	 */
	private JComponent component = null;

	public static final com.hp.phluid.Resource res = new com.hp.phluid.Resource(
			"com.hp.sanmgr.cs.deploy.ui.resource.AddAccessSelection");

	public java.awt.Component getTableCellRendererComponent(JTable table,
			java.lang.Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		component = (JComponent) emptyLabel;
		if (value instanceof AddAccessSelection) {
			AddAccessSelection sel = (AddAccessSelection) value;
			String selection = sel.getSelection();
			// The NOSELECTION marker is treated like a null selection, so the cell falls through
			// to the empty label.
			if (selection != null && !selection.equals(AddAccessSelection.NOSELECTION)) {
				String[] selections = sel.getSelections();
				int sitems = selections.length;
				if (sitems > 0 && selection != null) {
					comboBox = new JComboBox(selections);
					// The combo box is built from the full choice list, and its selected index
					// comes from the selection object's own lookup of the current value.
					comboBox.setSelectedIndex(sel.getIndexOf(selection));
					component = (JComponent) comboBox;
					// The tooltip defaults to the raw selection text; only IP, DOMAIN and MSUID
					// get a localized description, and any exception during lookup keeps the raw
					// text.
					String tiptxt = selection;
					try {
						if (selection.equals(AddAccessSelection.IP)) {
							tiptxt = res.getString("tooltip_IP");
						} else if (selection
								.equals(AddAccessSelection.DOMAIN)) {
							tiptxt = res.getString("tooltip_DOMAIN");
						} else if (selection.equals(AddAccessSelection.MSUID)) {
							tiptxt = res.getString("tooltip_MSUID");
						}
					} catch (Exception e) {
					}
					tiptxt = NavObjectTable.createHtmlTooltip(tiptxt,
							component.getFont());
					component.setToolTipText(tiptxt);
				}
			}
		}
		java.awt.Font font = table.getFont();
		float sz = font.getSize2D();
		// The reduced font applies to whichever component is returned; for example, a 12-point
		// table font gives a 10-point cell font.
		font = font.deriveFont(sz - 2);
		component.setFont(font);
		return (java.awt.Component) component;
	}

	public java.lang.String toString() {
		return component.toString();
	}
}
