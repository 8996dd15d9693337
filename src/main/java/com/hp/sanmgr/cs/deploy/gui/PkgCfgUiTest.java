package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.DefaultConfiguration;
import com.hp.sanmgr.cs.cfg.framework.Name;
import com.hp.sanmgr.cs.cfg.framework.StringProperty;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

// Your UI panel class must implement the following interface
public class PkgCfgUiTest extends JPanel implements PkgCfgUIContributor, ActionListener {
	
	private String hostname = null;
	private PkgCfgChangeListener parent = null;
	private String user = "";
	private String password = "";
	private boolean contentChanged = false;
	
	JPanel cfgUIPanel = new JPanel();
	
	JLabel userLabel = new JLabel();
	JTextField userTextField = new JTextField(15);	
	
	JLabel passwordLabel = new JLabel();
	JPasswordField passwordField = new JPasswordField(15);

	public PkgCfgUiTest() {		
		// setup the UI components
		setLayout(new BorderLayout(0,0));
		setSize(300, 250);
		
		cfgUIPanel.setLayout(new GridBagLayout());			
		
		add("Center", cfgUIPanel);
		
		userLabel.setText("username:");		
		// Labels go in column 1 and fields in column 2, rows 1 and 2. With no weight or fill,
		// components keep their preferred size, anchored west with 5-pixel insets.
		GridBagConstraints gbc = new GridBagConstraints(
        		1,
        		1,
        		1,
        		1, 
        		0.0, 
        		0.0, 
        		GridBagConstraints.WEST,
        		GridBagConstraints.NONE,
        		new Insets(5, 5, 5, 5),
        		0, 0);
        cfgUIPanel.add(userLabel, gbc);        
        
        userTextField.addActionListener(this);        
        gbc = new GridBagConstraints(
        		2,
        		1,
        		1,
        		1, 
        		0.0, 
        		0.0, 
        		GridBagConstraints.WEST,
        		GridBagConstraints.NONE,
        		new Insets(5, 5, 5, 5),
        		0, 0);
        cfgUIPanel.add(userTextField, gbc);
        
        passwordLabel.setText("password:");		
		gbc = new GridBagConstraints(
        		1,
        		2,
        		1,
        		1, 
        		0.0, 
        		0.0, 
        		GridBagConstraints.WEST,
        		GridBagConstraints.NONE,
        		new Insets(5, 5, 5, 5),
        		0, 0);
        cfgUIPanel.add(passwordLabel, gbc);        
        
        // The password field takes the text field's font so both fields render at the same size.
        Font font = userTextField.getFont(); 
        passwordField.setFont(font);
        passwordField.addActionListener(this);
        gbc = new GridBagConstraints(
        		2,
        		2,
        		1,
        		1, 
        		0.0, 
        		0.0, 
        		GridBagConstraints.WEST,
        		GridBagConstraints.NONE,
        		new Insets(5, 5, 5, 5),
        		0, 0);
        cfgUIPanel.add(passwordField, gbc);		                
	}	

	/**
	 * Text fields fire an action only when Enter is pressed, so a value is captured here only after
	 * Enter in that field; getConfig also reads the fields directly.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(userTextField)) {
			user = userTextField.getText();
		}
		if (e.getSource().equals(passwordField)) {
			password = new String(passwordField.getPassword());
		}
		// This tests the stored values, not the event source: once either is non-empty, every
		// later Enter fires again, even one that clears a field. contentChanged is never reset to
		// false.
		if (user.length() > 0 || password.length() > 0) {
			contentChanged = true;
			// parent is null until init runs, so an Enter before init throws NullPointerException.
			parent.fireContentChanged();
		}		
	}
	
	// Initializes the UI panel so it is ready to be displayed.
	// The String hostname is the name of the host on which the package is being configured.
	// The PkgCfgChangeListener class provided allows your UI panel to notify the
	// Instant Deployment GUI that the content of the panel has changed.
	public JPanel init(String hostname, PkgCfgChangeListener parent) {
		this.hostname = hostname;
		this.parent = parent;
		return this;
	}

	// Return true to let IDT know the content of the configuration panel has changed.
	// In the PkgCfgUiTest example, this would occur only when a user has changed the
	// contents of either the user or password field.
	public boolean isContentChanged() {
		return contentChanged || userTextField.getText().length() > 0
				|| passwordField.getPassword().length > 0;
	}
	
	// IDT will call this method to obtain the configuration object from
	// the configuration panel UI. In the PkgCfgUiTest example, the returned
	// configuration object contains:
	// name: HPOVSAMOR
	// properties:
	//		username=<username>
	//		password=<password>
	public Configuration getConfig() {

		Configuration defaultCfg = null;
		new Name("HPOVSAMOR");
		Name defaultCfgName = new Name("HPOVSAMOR");
		defaultCfg = new DefaultConfiguration(defaultCfgName);
		Name usernameName = new Name("username");
		Name passwordName = new Name("password");
		// Read the current field contents so text typed without Enter is included.
		user = userTextField.getText();
		password = new String(passwordField.getPassword());
		defaultCfg.put(new StringProperty(usernameName, user));
		defaultCfg.put(new StringProperty(passwordName, password));			
		
		return defaultCfg;
		
	}	
	
	public void close() {	 
	}	
}
