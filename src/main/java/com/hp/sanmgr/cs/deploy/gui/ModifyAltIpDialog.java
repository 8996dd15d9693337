/*
 * Asks the user for an alternate IP address in a dialog with a message line, one text field and OK
 * and Cancel buttons. Callers preset the field with setIP, call showDialog with a message that can
 * be shown in red as an error, and read the answer with getIP when showDialog returns true. The ok
 * flag is reset by showDialog and set only by the OK button, so Cancel and closing the window both
 * yield false. Hiding the dialog ends showDialog's wait when the dialog is modal.
 */
package com.hp.sanmgr.cs.deploy.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

public class ModifyAltIpDialog extends javax.swing.JDialog {

    /**
     * Set by the button handlers and read by showDialog after show returns; it stays false unless
     * OK was pressed.
     */
    private boolean ok;
    private javax.swing.JPanel textPanel;
    private javax.swing.JLabel errorLabel;
    private javax.swing.JLabel ipLabel;
    private javax.swing.JTextField ipField;
    private javax.swing.JPanel actionPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;

    private Frame parent = null;
    /**
     * Defaults to empty so that initComponents can test its length; the two-argument constructor
     * leaves it empty.
     */
    private String hostname = "";

    static ResourceBundle res = null;

    static {
        res = ResourceBundle.getBundle("com.hp.sanmgr.cs.deploy.gui.resource.ModifyAltIpDialog");
    }

    /**
     * Create the dialog.
     * @param parent the owner frame
     * @param modal whether the dialog is modal
     */
    public ModifyAltIpDialog( Frame parent, boolean modal ) {
        super(parent, modal);
	this.parent = parent;
        initComponents();
    }

    /**
     * Create the dialog.
     * @param parent the owner frame
     * @param hostname the host name shown in the title
     * @param modal whether the dialog is modal
     */
    public ModifyAltIpDialog( Frame parent, String hostname, boolean modal ) {
        super(parent, modal);
	this.parent = parent;
	this.hostname = hostname;
        initComponents();
    }

    private void initComponents()//GEN-BEGIN:initComponents
    {
        textPanel = new javax.swing.JPanel();
        errorLabel = new javax.swing.JLabel();
        ipLabel = new javax.swing.JLabel();
        ipField = new javax.swing.JTextField();
        actionPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
		// The host name is appended to the title only when the three-argument constructor supplied
		// a non-empty one.
		if ( hostname.length() > 0 )
    	    setTitle(res.getString("frame_title") + " " + hostname );
		else
		    setTitle(res.getString("frame_title") );
        // Closing the window disposes the dialog without touching ok, so showDialog returns false.
        addWindowListener( new java.awt.event.WindowAdapter() {
            public void windowClosing( java.awt.event.WindowEvent evt ) { closeDialog(evt );
                                                                       }
        }
        );

        textPanel.setLayout( new java.awt.GridBagLayout() );

        // The blank placeholder text gives the message label a nonzero preferred size before any
        // message is set.
        errorLabel.setText( "                                                  " );
        java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // The message spans both columns above the label and the field. Its weighty of 0.1,
        // against 0.9 for the field row, gives it a tenth of the spare height.
        gridBagConstraints1.gridwidth = 2;
	    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weighty = 0.1;
        textPanel.add( errorLabel, gridBagConstraints1 );

        ipLabel.setText( res.getString("label_ip") );
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weighty = 0.9;
        textPanel.add( ipLabel, gridBagConstraints1 );
	// Fifteen columns set the field's preferred width, matching the length of a dotted-quad
	// address such as 255.255.255.255.
	ipField.setColumns(15);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(5, 10, 5, 10);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.weighty = 0.9;
        textPanel.add( ipField, gridBagConstraints1 );

        getContentPane().add( textPanel, BorderLayout.CENTER );


        actionPanel.setLayout( new java.awt.BorderLayout() );
        okButton.setText( res.getString("button_OK") );
        okButton.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed( java.awt.event.ActionEvent evt ) { okButtonActionPerformed(evt );
                                                                       }
        }
        );

        buttonPanel.add( okButton );

        cancelButton.setText( res.getString("button_cancel") );
        cancelButton.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed( java.awt.event.ActionEvent evt ) { cancelButtonActionPerformed(evt );
                                                                       }
        }
        );

        buttonPanel.add( cancelButton );

        actionPanel.add( buttonPanel, BorderLayout.NORTH );

        getContentPane().add( actionPanel, BorderLayout.SOUTH );

        pack();
        // The fixed 350 by 150 size, set after pack, replaces the packed size; the dialog is then
        // centered on the parent.
        setSize( new Dimension( 350, 150 ) );
        this.setLocationRelativeTo(parent);
    }//GEN-END:initComponents

    private void cancelButtonActionPerformed( ActionEvent evt )//GEN-FIRST:event_cancelButtonActionPerformed
    {
        ok = false;
        // Hiding rather than disposing lets showDialog return and keeps the dialog reusable for
        // another showDialog call.
        setVisible( false );
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed( ActionEvent evt )//GEN-FIRST:event_okButtonActionPerformed
    {
        ok = true;
        setVisible( false );
    }//GEN-LAST:event_okButtonActionPerformed

    /** Closes the dialog */
    final void closeDialog( java.awt.event.WindowEvent evt )//GEN-FIRST:event_closeDialog
    {
        setVisible( false );
        dispose();
    }//GEN-LAST:event_closeDialog

    /**
     * getIP returns the field text as typed, without checking its format.
     */
    public void setIP(String ip) { ipField.setText(ip); }
    public String getIP() { return ipField.getText(); }

	/**
	 * Show dialog. If the dialog message is an error message, it is shown in red letters.
	 * @param msg the message
	 * @param errOn whether to turn on the error message: red letters
	 * @returns true if the user pressed OK, and false otherwise
	 */
    public boolean showDialog(String msg, boolean errOn)
    {
        // Reset before each show so that an earlier OK does not carry over.
        ok = false;
        errorLabel.setText(msg);
        if ( errOn )
            errorLabel.setForeground(Color.red);
        else
            errorLabel.setForeground(Color.black);
        // For a modal dialog, show blocks until a button or a window close hides it; ok then holds
        // the user's choice.
        show();
        return ok;
    }

}
