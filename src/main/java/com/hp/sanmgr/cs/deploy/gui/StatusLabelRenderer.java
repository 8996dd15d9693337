package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.ui.StatusLabel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Stores object's properties in a component for rendering
 * within a display cell.
 * <p>
 * This is a generic mechanism that allows a
 * JTable to render a StatusLabel as a JLabel without
 * requiring the JTable class to know what a StatusLabel
 * class is.
 * <p>
 * This class should be set as the renderer class for each table
 * column containing the status words.  
 */
public class StatusLabelRenderer extends JLabel
  implements TableCellRenderer {

  /**
   * Sets the JLabel's appearance based on values
   * defined in a StatusLabel object.
   *
   * @param table Component cell is being painted in.
   * @param value Object containing information to render,
   *	this object must be a StatusLabel.
   * @param isSelected True if the cell is selected.
   * @param hasFocus True if the cell has focus.
   * @param row Row in table for which renderer is being called.
   * @param column Column in table for which renderer is being called.
   */
  public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean
      hasFocus, int row, int column) {

    // whether the table or its parent has focus
    boolean tableHasFocus = table.hasFocus() ||
      table.getParent().hasFocus();

    // set colors
    if (isSelected) {
      // One renderer instance paints every cell, so colors are reset on each call.
      setForeground(table.getSelectionForeground());
      super.setBackground(table.getSelectionBackground()); 

    } else {
      setForeground(table.getForeground());
      setBackground(table.getBackground());
    }

    // JLabel is not opaque by default, so a background is only painted after this.
    if (isSelected) {
      setOpaque(true);

      // with table focus set the selection background, otherwise
      // only the selection foreground
      if (tableHasFocus) {
        setBackground(table.getSelectionBackground());
      } else {
        setForeground(table.getSelectionForeground());
      }
    }

    // if value was passed in set text and icon based on value
    if (value != null) {
      // Non-null values must be StatusLabel instances.
      setText(((StatusLabel)value).getText());
      setIcon(((StatusLabel)value).getIcon());
      // Text sits to the right of the icon.
      setHorizontalTextPosition(JLabel.RIGHT);
    } else {
      setText(null);
      setIcon(null);
    }

    // return self
    return this;
  }
}
