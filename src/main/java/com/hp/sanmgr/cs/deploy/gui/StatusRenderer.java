package com.hp.sanmgr.cs.deploy.gui;

import com.hp.phluid.Resource;
import com.hp.sanmgr.cs.deploy.ui.Status;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Stores object's properties in a component for rendering
 * within a display cell.
 * <p>
 * This is a generic mechanism that allows a
 * JTable to render a Status as a JLabel without
 * requiring the JTable class to know what a Status
 * class is.
 * <p>
 *  This class should be set as the renderer class for each table
 * column containing the status words.
 */

public class StatusRenderer extends DefaultTableCellRenderer
	implements Comparable {

	/**
	 * Creates a <code>StatusRenderer</code> instance.
	 */

	public StatusRenderer() {
		// Default status -1 gives empty text and noIcon.
		super();

		init();
	};
	
	/**
	 * Creates a <code>StatusRenderer</code> instance of a particular status
	 *
	 * @param status	<code>Status</code> of created object.
	 */
	
	public StatusRenderer(Status status) {
		super();

		// override default status with specified status
		this.status = status.getStatus();
		
		// Applies the given status code's text and icon.
		init();
	};
	
	/**
	 * Sets the JLabel's appearance based on values
	 * defined in a Status object.
	 *
	 * @param table Component cell is being painted in.
	 * @param value Object containing information to render,
	 *	this object must be a Status.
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
			setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());	
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
	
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
			// Renderer is shared across cells, so status and getStatus() reflect the last cell
			// rendered.
			status = ((Status)value).getStatus();
			init();
		} else {
			status = -1;
			init();
		}
	
		// return self
		return this;
	}
	
	/**
	 * Sets text and icon for the current status.
	 * 
	 */
	
	private void init() {
			
		// Codes without a case here (for example 4 or 9) give empty text and noIcon. Code 7
		// reuses quesIcon from code 0.
		switch(status) {
		case -1:
			setText("");
			setIcon(noIcon);
			break;
		
		case 0:
			setText(res.getString("str_no_status"));
			setIcon(quesIcon);
			break;
		
		case 1:
			setText(res.getString("str_passed"));
			setIcon(passIcon);
			break;
		
		case 2:
			setText(res.getString("str_failed"));
			setIcon(failIcon);
			break;
	    
		case 3:
			setText(res.getString("str_warning"));
			setIcon(warnIcon);
			break;

		case 7:
			setText(res.getString("str_reboot"));
			setIcon(quesIcon);
			break;

		case 8:
			setText(res.getString("str_running"));
			setIcon(busyIcon);
			break;
		
		case 11:
			setText(res.getString("str_pending"));
			setIcon(pendIcon);
			break;

		default:
			setText("");
			setIcon(noIcon);
			break;
		} 
	
		// make text and text position appropriate
		setHorizontalAlignment(SwingConstants.LEFT);
		// Text to the right of the icon, whatever the code.
		setHorizontalTextPosition(JLabel.RIGHT);
	
	}
	
	/**
	 * Returns the current status.
	 *
	 * @return	Current status.
	 */
	
	public int getStatus() {
		return status;
	};
	
	/**
	 * Compares the given status with this one.
	 *
	 * @param parm	Object to compare this status instance.
	 * @return	Zero if the statuses match, a positive integer if the given
	 *			status is greater, a negative integer otherwise.
	 */
	
	public int compareTo(Object parm) {
		// Compares against a Status, not a StatusRenderer; any other argument gives -1. The sign
		// is reversed: this 1 vs argument 2 gives 1.
		int result = -1;
		Status sl;
	
		if (!(parm instanceof Status)) {
			result = -1;
		} else {
			sl = (Status)parm;
				
			if (sl.getStatus() == status) 
				result = 0;
			else if (sl.getStatus() > status) 
				result = 1;
			else if (sl.getStatus() < status)
				result = -1;
		}
	
		return result;
	}
	
	/**
	 * Compares this object with the specified object for equality.
	 * Returns true if the objects are the same.
	 *
	 * @param comp	Object to compare to this status instance.
	 * @return	true if objects are same, false otherwise.
	 */
	
	public boolean equals(Object comp) {
		Status sl = (Status)comp;
	
		// Only the status codes are compared; text and icon are not.
		if (sl.getStatus() == status) 
			return true;
		
		else 
			return false;
	}

	// the displayed text
	public String toString() {
		// Returns the label text, so string views show the localized status word.
		return getText();
	}


	public int getIconHeight() {
		Icon icon = getIcon();
	// Reports twice the current icon's height, e.g. a 16 px icon gives 32.
	int x = icon.getIconHeight()*2;
		return x;
	}

	public int getIconWidth() {
		Icon icon = getIcon();
		int y = icon.getIconWidth()*2;
		return y;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Icon icon = getIcon();
		// With no icon nothing is painted.
		if (icon != null) {
			icon.paintIcon(c, g, x, y);
		}
	}
	
	/**
	 * -1 means blank (no text, noIcon).
	 */
	private int status = -1;
	public final static Resource res =
		new Resource("com.hp.sanmgr.cs.deploy.gui.resource.StatusRenderer");
	/**
	 * Icons are static, so they are loaded once and shared by all instances.
	 */
	private static ImageIcon noIcon = res.getImage("status_no_icon");
	private static ImageIcon passIcon = res.getImage("status_pass_icon");
	private static ImageIcon failIcon = res.getImage("status_fail_icon");
	private static ImageIcon warnIcon = res.getImage("status_warn_icon");
	private static ImageIcon quesIcon = res.getImage("status_ques_icon");
	private static ImageIcon busyIcon = res.getImage("status_busy_icon");
	private static ImageIcon pendIcon = res.getImage("status_pend_icon");


}
