/*
 * Shows a task status as a label whose text and icon are chosen from a status code, with icons and
 * strings loaded from a resource bundle. The label also acts as an Icon that reports twice the
 * size of its own icon. As a Comparable, its order and equality depend only on the stored status
 * code, so it can be sorted.
 */
package com.hp.sanmgr.cs.deploy.ui;

import com.hp.phluid.Resource;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * StatusLabel.
 * Makes JLabel also implement Comparable and Icon
 */
public class StatusLabel extends JLabel implements Comparable, Icon {

    /**
     * Filled by init, which every constructor calls before any icon is used.
     */
    private ImageIcon noIcon;
    private ImageIcon passIcon;
    private ImageIcon failIcon;
    private ImageIcon warnIcon;
    private ImageIcon quesIcon;
    private ImageIcon busyIcon;
    private ImageIcon pendIcon;

    /**
     * Only the int constructor changes this; labels built from text or with no arguments keep
     * NO_STATUS.
     */
    private int status = Status.NO_STATUS;

    public static final Resource res = new Resource("com.hp.sanmgr.cs.deploy.ui.resource.StatusLabel");

    /**
     * StatusLabel
     */
    public StatusLabel() {
        super();
        init();
    }
        
   
    /**
     * StatusLabel
     */
    public StatusLabel(String txt) {
        super(txt);
        init();
    }
 
   /** 
    * StatusLabel
    */
    public StatusLabel(int status) {
        // Icons must be loaded before the switch, which assigns them to the label.
        init(); 
        // Codes without a case, such as DEBUG, DONE or ALLOCATER_MIGRATION, leave the label
        // without text or icon and the status at NO_STATUS.
        switch(status) {
            case Status.NO_STATUS:
                setText("");
                this.status = Status.NO_STATUS;
                setIcon(noIcon); 
                break;
            case Status.STATUS_ADDED: 
                // Unlike the other cases, this text is a fixed literal and is not read from the
                // resource bundle.
                setText("No Status");
                this.status = Status.STATUS_ADDED;
                setIcon(quesIcon); 
                break;
            case Status.STATUS_PASS:  
                setText(res.getString("str_passed"));
                setIcon(passIcon); 
                this.status = Status.STATUS_PASS;
                break;
            case Status.STATUS_FAIL:  
                setText(res.getString("str_failed"));
                setIcon(failIcon); 
                this.status = Status.STATUS_FAIL;
                break;
            case Status.STATUS_WARN:  
                setText(res.getString("str_warning"));
                setIcon(warnIcon); 
                this.status = Status.STATUS_WARN;
                break;
            case Status.STATUS_BOOT:  
                // A reboot status reuses quesIcon, the same icon as STATUS_ADDED.
                setText(res.getString("str_reboot"));   
                setIcon(quesIcon); 
                this.status = Status.STATUS_BOOT;
                break;
            case Status.STATUS_BUSY:  
                setText(res.getString("str_running"));
                setIcon(busyIcon); 
                this.status = Status.STATUS_BUSY;
                break;
            case Status.STATUS_PENDING:
                setText(res.getString("str_pending"));
                setIcon(pendIcon);
                this.status = Status.STATUS_PENDING;
                break;
        }
        setHorizontalAlignment(LEFT);
    }
  
    /** 
     * init
     */
    private void init() {
        noIcon  = res.getImage("status_no_icon");
        passIcon = res.getImage("status_pass_icon");
        failIcon = res.getImage("status_fail_icon");
        warnIcon = res.getImage("status_warn_icon");
        quesIcon = res.getImage("status_ques_icon");
        busyIcon = res.getImage("status_busy_icon");
        pendIcon = res.getImage("status_pend_icon");
        
    }

    /**
     * getStatus
     */
    public int getStatus() {
        return status;
    }
  
    /**
     * compareTo
     */
    public int compareTo(Object parm) {
        // parm must be a non-null StatusLabel; other objects throw ClassCastException, and null
        // throws NullPointerException on the getStatus call.
        StatusLabel sl = (StatusLabel)parm;
        // a label with a higher status value sorts before this one
        int result = 0;
        if (sl.getStatus() == status) {
            result = 0;
        } else if (sl.getStatus() > status) {
            result = 1;
        } else if (sl.getStatus() < status) {
            result = -1;
        }
        return result;
    }

    /**
     * equals
     */
    public boolean equals(Object comp) {
        StatusLabel sl = (StatusLabel)comp;
        // Labels are equal when their status codes match, whatever their text; the same cast rules
        // as compareTo apply.
        if (sl.getStatus() == status) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * toString
     */
    public String toString() {
        // Returns the displayed label text rather than the status code.
        return getText();
    }
    
    /**
     * getIconHeight
     */
    public int getIconHeight() {
      // Reports twice the label icon's size, so a 16x16 icon gives 32x32. With no icon set this
      // returns 0.
      Icon icon = getIcon();
      int x = (icon == null) ? 0 : 2*icon.getIconHeight();
      return x;
    }
    /**
     * getIconWidth
     */
  public int getIconWidth() {
      Icon icon = getIcon();
      // Mirrors getIconHeight: a 16-pixel-wide icon is reported as 32.
      int y = (icon == null) ? 0 : 2*icon.getIconWidth();
      return y;
    }
    /**
     * paintIcon
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
       // Paints the label's icon at its natural size at x, y, so it fills only the top-left
       // quarter of the doubled area; with no icon nothing is drawn.
       Icon icon = getIcon();
       
    if (icon != null) {
    icon.paintIcon(c, g, x, y);

    }
  } 

} // end of StatusLabel
