/*
 * Prompts for a user name and password under a message line. showDialog writes the message, red
 * when errOn is set and black otherwise, shows the dialog and returns whether OK was pressed.
 * Callers then read getUser and getPassword, and can fill both in beforehand with setUser and
 * setPassword. OK and Cancel only hide the dialog, so it can be shown again, while closing the
 * window also disposes it.
 */
package com.hp.sanmgr.cs.deploy.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ResourceBundle;

public class PasswordDialog extends javax.swing.JDialog {
    
    /**
     * Set true only by okButtonActionPerformed; showDialog clears it, so Cancel and closing the
     * window both report false.
     */
    private boolean ok;
    /**
     * Owner window the dialog is centred over.
     */
    Frame parent = null;
    private String hostname = "";
    /**
     * Loaded when the class loads; ResourceBundle.getBundle throws MissingResourceException if the
     * bundle cannot be found.
     */
    static ResourceBundle res = ResourceBundle.getBundle
                    ("com.hp.sanmgr.cs.deploy.gui.resource.PasswordDialog");

    public PasswordDialog(Frame parent, boolean modal) {
        super(parent, modal);
        this.parent = parent;

        initComponents();
    }

    /**
     * hostname is stored before initComponents because the title is built from it there.
     */
    public PasswordDialog(Frame parent, String hostname, boolean modal) {
        super(parent, modal);
        this.parent = parent;
        this.hostname = hostname;

        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        textPanel = new javax.swing.JPanel();
        errorLabel = new javax.swing.JLabel();
        userLabel = new javax.swing.JLabel();
        username = new javax.swing.JTextField();
        passLabel = new javax.swing.JLabel();
        password = new javax.swing.JPasswordField();
        actionPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Without a hostname, as with the two-argument constructor, the title is the bare resource
        // text.
        if (hostname.length() > 0) {
            setTitle(new StringBuffer().append
                     (res.getString("frame_title")).append
                     (" ").append(hostname).toString());
        } else {
            setTitle(res.getString("frame_title"));
        }
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        textPanel.setLayout(new java.awt.GridBagLayout());

        // Blank text gives the message row a size when pack runs, before showDialog supplies a
        // message.
        errorLabel.setText("                                                  ");
        java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Row weights share out spare height: 0.1 for the message row against 0.9 for each field
        // row, so of 19 extra pixels about 1 goes to the message row and 9 to each field row.
        gridBagConstraints1.weighty = 0.1;
        textPanel.add(errorLabel, gridBagConstraints1);

        userLabel.setText(res.getString("label_user"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 10, 5, 10);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weighty = 0.9;
        textPanel.add(userLabel, gridBagConstraints1);

        username.setColumns(15);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 10, 5, 10);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weighty = 0.9;
        textPanel.add(username, gridBagConstraints1);

        passLabel.setText(res.getString("label_password"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 10, 5, 10);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weighty = 0.9;
        textPanel.add(passLabel, gridBagConstraints1);

        password.setColumns(15);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(5, 10, 5, 10);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.weighty = 0.9;
        textPanel.add(password, gridBagConstraints1);

        getContentPane().add(textPanel, java.awt.BorderLayout.CENTER);

        actionPanel.setLayout(new java.awt.BorderLayout());

        okButton.setText(res.getString("button_OK"));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText(res.getString("button_cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        actionPanel.add(buttonPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(actionPanel, java.awt.BorderLayout.SOUTH);

        pack();
        // The fixed 350x150 size replaces the packed size, and centring follows so it uses the
        // final size.
        setSize(new Dimension(350, 150));
        setLocationRelativeTo(parent);
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        ok = false;
        setVisible(false);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        ok = true;
        setVisible(false);
    }

    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    // Variables declaration
    private javax.swing.JPanel textPanel;
    private javax.swing.JLabel errorLabel;
    private javax.swing.JLabel userLabel;
    private javax.swing.JTextField username;
    private javax.swing.JLabel passLabel;
    private javax.swing.JPasswordField password;
    private javax.swing.JPanel actionPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
    // End of variables declaration

    
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Runs the dialog alone with a new frame as owner; being modal, show() blocks until the
        // dialog is hidden.
        new PasswordDialog(new javax.swing.JFrame(), true).show();
    }
    
    
    public void setPassword(char[] pass) {
        password.setText(new String(pass));
    }
    
    
    public char[] getPassword() {
        return password.getPassword();
    }
    
    
    public void setUser(String user) {
        username.setText(user);
    }
    
    
    public String getUser() {
        return username.getText();
    }
    

    /**
     * With a modal dialog show() blocks until OK, Cancel or closing the window hides it, so the
     * returned ok is the user's choice. The message and its colour stay on the label until the
     * next call.
     */
    public boolean showDialog(String msg, boolean errOn) {
        ok = false;
        errorLabel.setText(msg);
        if (errOn) {
            errorLabel.setForeground(Color.red);
        } else {
            errorLabel.setForeground(Color.black);
        }
        show();
        return ok;
    }
}
