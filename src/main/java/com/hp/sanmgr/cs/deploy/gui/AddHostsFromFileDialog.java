/*
 * Window that reads a host list file chosen by the user and passes the valid, not-yet-listed hosts
 * to the parent DeployGUI. Pressing Add runs addButtonActionPerformed, then addFromHostlist, which
 * validates the file and parses each line into a HostStatus, then addHostsNow, which resolves
 * system ids, filters duplicates, adds the hosts, reports all warnings in one dialog and closes
 * the window. The parsed hosts and the warnings are collected in instance fields shared by those
 * two steps. The exitPending, browsePending and addPending flags make repeated clicks ignored
 * while an action is in progress. Every close path goes through gui.disposeAddHostsFromFileDialog
 * rather than disposing directly.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.phluid.Resource;
import com.hp.phluid.widget.I18nOptionPane;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.ui.DeployClient;
import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;
import com.hp.sanmgr.cs.deploy.util.IPUtil;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class AddHostsFromFileDialog extends javax.swing.JFrame {

	private javax.swing.JPanel actionPanel;

	private javax.swing.JTextField filenameTextField;
	private javax.swing.JPanel editButtonPanel;
	private javax.swing.JLabel fileLabel;

	private javax.swing.JButton addButton;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton browseButton;
	private javax.swing.JButton helpButton;

	private DeployClient client;
	private DeployGUI gui;
	private LoggerIF log = null;

	/**
	 * Parsed hosts in file order; addFromHostlist fills it and addHostsNow reads it.
	 */
	private ArrayList hosts = new ArrayList();
	/**
	 * Messages for rejected lines and hosts, collected during parsing and resolution and shown
	 * together in a single warning dialog at the end.
	 */
	private ArrayList addHostWarnings = new ArrayList();

	private static int DIALOG_WIDTH = 550;
	private static int DIALOG_HEIGHT = 110;

	/**
	 * The window is placed this many pixels above and to the right of the parent window's top-left
	 * corner.
	 */
	private static int DIALOG_VERTICAL_OFFSET = 100;
	private static int DIALOG_HORIZONTAL_OFFSET = 50;

	/**
	 * Set once a close has been requested, so the button and the window close box cannot both ask
	 * the parent to dispose.
	 */
	private boolean exitPending = false;
	private boolean browsePending = false;
	private boolean addPending = false;
	private String helpContextString;

	/** Resource for accessing the properties file containing the dialog's texts. */
	private static Resource res = new Resource(
			"com.hp.sanmgr.cs.deploy.gui.resource.AddHostsFromFileDialog");

	/**
	 * gui must be assigned before initComponents, because the layout code positions the window
	 * relative to gui.getLocation().
	 */
	public AddHostsFromFileDialog(DeployGUI parent) {
		client = parent.getClient();
		log = DeployClientFactory.getLog();
		gui = parent;
		helpContextString = res.getString("^add_multi_help_context");
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		javax.swing.ImageIcon srmIcon = res.getImage("srm_icon");
		setIconImage(srmIcon.getImage());
		editButtonPanel = new javax.swing.JPanel();
		fileLabel = new javax.swing.JLabel();
		filenameTextField = new javax.swing.JTextField(20);
		browseButton = new javax.swing.JButton();

		actionPanel = new javax.swing.JPanel();
		addButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		helpButton = new javax.swing.JButton();

		getContentPane().setLayout(new java.awt.GridBagLayout());

		setTitle(res.getString("addhostsfromfiledialog_dialog_title"));
		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
		setName(res.getString("addhostsfromfiledialog_dialog_name"));

		editButtonPanel.setLayout(new java.awt.GridBagLayout());
		editButtonPanel.setBorder(new javax.swing.border.EtchedBorder());
		editButtonPanel.setPreferredSize(new java.awt.Dimension(500, 50));
		editButtonPanel.setMinimumSize(new java.awt.Dimension(200, 30));

		fileLabel.setText(res.getString("label_filename_textbox"));
		java.awt.GridBagConstraints gridBagConstraints;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		editButtonPanel.add(fileLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 20);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		editButtonPanel.add(filenameTextField, gridBagConstraints);

		browseButton.setText(res.getString("browseForFile_button_text"));
		browseButton
				.setToolTipText(res.getString("tooltip_browseForFile_button_text"));
		browseButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				browseButtonActionPerformed();
			}
		});
		// weightx and weighty are set twice for the Browse button; the later values (0.3 and 1.0)
		// are the ones that take effect.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.NONE;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.3;
		gridBagConstraints.weighty = 1.0;
		editButtonPanel.add(browseButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 5);
		getContentPane().add(editButtonPanel, gridBagConstraints);

		actionPanel.setLayout(new java.awt.GridBagLayout());
		actionPanel.setBorder(new javax.swing.border.EtchedBorder());
		actionPanel.setPreferredSize(new java.awt.Dimension(500, 50));
		actionPanel.setMinimumSize(new java.awt.Dimension(150, 30));

		addButton.setText(res.getString("addButton_text"));
		addButton.setToolTipText(res.getString("tooltip_addButton_text"));
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addButtonActionPerformed();
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.9;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		actionPanel.add(addButton, gridBagConstraints);

		cancelButton.setText(res.getString("closeButton_text"));
		cancelButton.setToolTipText(res.getString("tooltip_closeButton_text"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed();
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		actionPanel.add(cancelButton, gridBagConstraints);

		helpButton.setText(res.getString("helpButton_text"));
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				helpButtonActionPerformed();
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		actionPanel.add(helpButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 5, 2, 5);
		getContentPane().add(actionPanel, gridBagConstraints);

		// pack computes the layout, and setSize then overrides the packed size with the fixed 550
		// by 110 size.
		pack();
		setSize(new java.awt.Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));

		java.awt.Point guiLoc = gui.getLocation();
		// Example: a parent at y=60 gives 60-100=-40, which is clamped to 5 so the title bar stays
		// on screen; x is the parent's x plus 50.
		int newY = (int) guiLoc.getY() - DIALOG_VERTICAL_OFFSET;
		if (newY < 5) {
			newY = 5;
		}
		int newX = (int) guiLoc.getX() + DIALOG_HORIZONTAL_OFFSET;
		setLocation(newX, newY);
	} //initComponents

	/**
	 * A help viewer failure is only logged; no dialog is shown to the user.
	 */
	private void helpButtonActionPerformed() {
		try {
			HelpFileLoader.getHelpViewerInstance().showContext(helpContextString);
		} catch (Exception e) {
			String msg = res.getString("error_display_help");
			log.always(e, msg);
		}
	}

	private void closeButtonActionPerformed() {
		if (exitPending)
			return;
		exitPending = true;
		gui.disposeAddHostsFromFileDialog();
	}

	/**
	 * Method which carries out a window exit when the window close button is
	 * clicked.
	 */
	protected void processWindowEvent(java.awt.event.WindowEvent e) {
		// Closing is handled here through the parent, and the same exitPending guard as the Close
		// button keeps the parent from being asked twice.
		if (e.getID() == java.awt.event.WindowEvent.WINDOW_CLOSING) { //close button clicked.
			if (exitPending)
				return;
			exitPending = true;
			gui.disposeAddHostsFromFileDialog();
		}
	}

	/**
	 * browsePending stops a second chooser from opening while one is showing. The chooser starts
	 * in the process working directory, and if the canonical path cannot be resolved, the field is
	 * cleared.
	 */
	private void browseButtonActionPerformed() {
		if (browsePending)
			return;
		browsePending = true;
		try {
			JFileChooser fc = new JFileChooser(System.getProperty("user.dir"));

			int returnVal = fc.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {

				File file = fc.getSelectedFile();
				try {
					String filepath = file.getCanonicalPath();
					filenameTextField.setText(filepath);
				} catch (IOException ioe) {
					filenameTextField.setText("");
				}
			}
		} catch (NullPointerException npe) {
			browseButton.setEnabled(false);
			String msg = res.getString("error_filechooser_exception");
			I18nOptionPane.showMessageDialog(null, msg, res
					.getString("title_filechooser_exception"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		browsePending = false;
	}

	/**
	 * addPending is raised before any work. Every error path in this method and in addFromHostlist
	 * lowers it again, while a successful read ends with the window being disposed.
	 */
	private void addButtonActionPerformed() {
		if (addPending) 
			return;
		addPending = true;
		String path = filenameTextField.getText();

		if (path.length() == 0) {
			String msg = res.getString("error_no_filename");
			I18nOptionPane.showMessageDialog(null, msg, res
					.getString("title_error_no_filename"),
					JOptionPane.ERROR_MESSAGE);
			addPending = false;
			return;
		}

		addFromHostlist(path);
	}

	/**
	 * Reads a host list file: the first line must contain the hostlist start
	 * tag, each following line holds hostname, user, password and an optional
	 * alternate IP, separated by blanks, tabs or commas. Lines starting with
	 * "#" or "//" are comments.
	 */
	private void addFromHostlist(String filepath) {
		// Lines are split on blanks, tabs and commas, and consecutive delimiters collapse; for
		// example, "host1,,root  secret" yields hostname host1, user root, password secret and an
		// empty alternate IP. Tokens after the fourth are ignored.
		String line = "";
		String COMMENT_CHAR = "#";
		String COMMENT_CHAR2 = "//";
		String hostname = "";
		String user = "";
		String pass = "";
		String altIP = "";

		if (filepath == null || filepath.length() == 0)
			return;

		File file = new File(filepath);

		// A missing path or a directory gets the same invalid-file error as a bad header, and
		// nothing is parsed.
		if (file == null || !file.exists() || !file.isFile()) {
			String msg = res.getString("error_invalid_hostfile");
			I18nOptionPane.showMessageDialog(null, msg, res
					.getString("title_error_invalid_hostfile"),
					JOptionPane.ERROR_MESSAGE);
			addPending = false;
			return;
		}

		String fileName = file.getName();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(file));
			line = in.readLine(); /*
			 * get the hostlist start tag from
			 * file.
			 */

			if (line == null || line.trim().length() <= 0
					|| line.trim().toLowerCase().indexOf("<hostlist>") == -1) {
				String msg = res.getString("error_invalid_hostfile");
				I18nOptionPane.showMessageDialog(null, msg, res
						.getString("title_error_invalid_hostfile"),
						JOptionPane.ERROR_MESSAGE);
				addPending = false;
				return;
			}

			while ((line = in.readLine()) != null) {
				hostname = "";
				user = "";
				pass = "";
				altIP = "";
				// skip blank lines and skip comment lines
				if (line.trim().indexOf(COMMENT_CHAR) == 0
						|| line.trim().length() <= 0
						|| line.trim().indexOf(COMMENT_CHAR2) == 0) {
					continue;
				}
				line = new String(line.trim());
				StringTokenizer st = new StringTokenizer(line, " \t,", false);
				if (st.hasMoreTokens())
					hostname = st.nextToken();
				if (st.hasMoreTokens())
					user = st.nextToken();
				if (st.hasMoreTokens())
					pass = st.nextToken();
				if (st.hasMoreTokens())
					altIP = st.nextToken();
				// A non-blank line with no tokens, such as ",", leaves hostname empty and is
				// dropped without a warning.
				if (hostname.length() == 0) {
					continue;
				}
				else if (altIP.length() > 0 && ! IPUtil.isIpNumber(altIP)) {
					String msg = MessageFormat.format(res
							.getString("error_invalid_alternate_ip_format"),
							altIP);
					addHostWarnings.add(msg);
					log.always(msg);
				} else {
					// The operating system starts as unknown; the host is only added to the list
					// here, and its system id is resolved later in addHostsNow.
					HostStatus host = new HostStatus(hostname, user, pass, "",
							OperatingSystem.UNKNOWN_OS);
					host.setAltIP(altIP);
					hosts.add(host);
				}
			} // while ((line = in.readLine()) != null)
			// Hosts reach the GUI only after the whole file has been read without an exception; a
			// failure partway through shows an error and adds nothing.
			addHostsNow();
		} // try
		catch (FileNotFoundException fe) {
			String errmsg = res.getString("File_Not_Found") + fileName
					+ res.getString("error_prefix");
			log.always(fe, errmsg);
			I18nOptionPane.showMessageDialog(null, errmsg, res
					.getString("title_error_invalid_hostfile"),
					JOptionPane.ERROR_MESSAGE);
			addPending = false;
		}
		catch (Exception e) {
			String errmsg = res.getString("open_file_err") + fileName
			+ res.getString("err_prefix") + e.getMessage();
			log.always(e, errmsg);
			I18nOptionPane.showMessageDialog(null, errmsg, res
					.getString("title_error_invalid_hostfile"),
					JOptionPane.ERROR_MESSAGE);
			addPending = false;
		}
		finally {
			// The reader is closed on every path, including the early return after a bad header; a
			// failure while closing is only logged.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					log.always(ioe, ioe.getMessage());
				}
			}
		}
		// if there was an exception, dont exit
		return;
	}

	/**
	 * Each parsed host is resolved to a SystemId through the client. Hosts with no id, and hosts
	 * the parent table already holds, become warnings instead of being added, and the survivors
	 * are passed to the parent in a single call.
	 */
	private void addHostsNow() {
		ArrayList selectedHosts = new ArrayList();
		int size = hosts.size();
		for (int i = 0; i < size; i++) {
			HostStatus newHost = (HostStatus) hosts.get(i);
			SystemId sysId = client.getSystemId(newHost);
			if (sysId == null) {
				String msg = MessageFormat.format(res.getString("str_hostname_is_invalid"), newHost.getHostName()); 
				addHostWarnings.add(msg);
				log.always(msg);
			} else {
				newHost.setSystemId(sysId);

				if (gui.isHostInTable(newHost)) {
					String msg = MessageFormat.format(res.getString("error_duplicate_hostname"), newHost.getHostName()); 
					addHostWarnings.add(msg);
					log.always(msg);
				} else {
					selectedHosts.add(newHost);
				}
			} //else
		} //for

		int numberOfHostsToAdd = selectedHosts.size();
		if (numberOfHostsToAdd > 0) {
			// This local array shadows the hosts field; toArray fills the array because its size
			// matches the list exactly.
			HostStatus[] hosts = new HostStatus[numberOfHostsToAdd];
			hosts = (HostStatus[]) selectedHosts.toArray(hosts);
			gui.addNewHosts(hosts);
		} else {
			// When nothing survives, a warning is recorded, so the user always gets an explanation
			// when no host was added.
			addHostWarnings.add(res.getString("error_no_hosts_added_from_file"));
		}

		// This runs whether or not any host was added.
		gui.setState(0);

		if (addHostWarnings.size() > 0) {
			// The message starts with a header naming the file, followed by one warning per line;
			// for example, two warnings give header + "\n" + w1 + "\n" + w2.
			String msg = MessageFormat.format(res.getString("error_problems_reading_hostlist"), filenameTextField.getText());
			

			for (int j = 0; j < addHostWarnings.size(); j++) {
				msg = msg + "\n" + (String) addHostWarnings.get(j);

			}

			I18nOptionPane.showMessageDialog(null, msg, res
					.getString("title_error_problems_reading_hostlist"),
					JOptionPane.WARNING_MESSAGE);
		}
		// The window is disposed through the parent even when warnings were reported.
		gui.disposeAddHostsFromFileDialog();
	}

} //AddHostsFromFileDialog
