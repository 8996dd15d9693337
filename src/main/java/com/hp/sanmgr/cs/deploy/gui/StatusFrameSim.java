/*
 * Builds and shows a simulated deployment status window for one host, all inside the constructor.
 * Both constructors set the shared hostName and pass OS and HA version strings to init. init packs
 * four header strings, followed by fixed four-cell table rows, into one Vector, sleeps briefly,
 * and then opens either the status layout or, when the HA version is empty, an error layout.
 * startStatusFrame takes the header strings off the front of that Vector, so only row Vectors
 * remain as the table model's data. A nested renderer turns the Boolean status cells into icons,
 * and both layouts close through doExit.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.phluid.Resource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class StatusFrameSim extends JFrame {
	/**
	 * Constructs status frame data given strings for OS version and HA version.
	 * @param hostname Name of host to display in top pane.
	 * @param os_ver OS version string.
	 * @param ha_ver HA version string.
	 */
	public StatusFrameSim(String hostname, String os_ver, String ha_ver) {
		// res is static, so it is already loaded when the superclass constructor runs; the window
		// title comes from the title_sim key.
		super(res.getString("title_sim"));
		// hostName is static and shared by every instance, but init builds and shows this frame
		// before the constructor returns, so the layout reads the value just set here.
		hostName = hostname;
		init(os_ver, ha_ver);
	}

	/**
	 * Constructs status frame data given hostname and IP address of host.
	 * @param hostname Name of host to display in top pane.
	 * @param ip IP address of host.
	 */
	public StatusFrameSim(String hostname, String ip) {
		super(res.getString("title_sim"));
		hostName = hostname;
		// The versions come from DeployServerSim by IP address; an empty HA version from there
		// sends init to the error layout instead of the table.
		String haver = DeployServerSim.getSimHAVer(ip);
		String osver = DeployServerSim.getSimOsVer(ip);
		init(osver, haver);
	}

	/**
	 * Initializes status frame data.
	 * @param os_ver OS version string.
	 * @param ha_ver HA version
	 */
	private void init(String os_ver, String ha_ver) {

		// top pane data
		Vector hdata = new Vector();
		// The first four elements are header strings: OS version, the fixed deploy version, HA
		// version and an empty error message. startStatusFrame removes them from the front, and
		// only the row Vectors after them become table data.
		hdata.addElement(os_ver);
		hdata.addElement("1.3.1.05");
		hdata.addElement(ha_ver);
		hdata.addElement("");

		// table data, fill agent package data first
		Vector sdata = new Vector();
		// Each row has four cells. A name in cell 0 with nulls elsewhere marks a group heading. A
		// component row has null in cell 0, its name in cell 1, a Boolean for the icon column and
		// a status text; every component row here carries Boolean.TRUE.
		sdata.addElement("Host Agent Core");
		sdata.addElement(null);
		sdata.addElement(null);
		sdata.addElement(null);
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement(null);
		sdata.addElement("Dial");
		sdata.addElement(Boolean.TRUE);
		sdata.addElement("OK");
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement(null);
		sdata.addElement("SCSI Gateway");
		sdata.addElement(Boolean.TRUE);
		sdata.addElement("OK");
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement(null);
		sdata.addElement("HBA Gateway");
		sdata.addElement(Boolean.TRUE);
		sdata.addElement("OK");
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement(null);
		sdata.addElement("Event Server");
		sdata.addElement(Boolean.TRUE);
		sdata.addElement("OK");
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement(null);
		sdata.addElement("Tracing Server");
		sdata.addElement(Boolean.TRUE);
		sdata.addElement("OK");
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement("Builder");
		sdata.addElement(null);
		sdata.addElement(null);
		sdata.addElement(null);
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement(null);
		sdata.addElement("File Gatherer");
		sdata.addElement(Boolean.TRUE);
		sdata.addElement("OK");
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement(null);
		sdata.addElement("Volume Gatherer");
		sdata.addElement(Boolean.TRUE);
		sdata.addElement("OK");
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement(null);
		sdata.addElement("User Gatherer");
		sdata.addElement(Boolean.TRUE);
		sdata.addElement("OK");
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement("Allocater");
		sdata.addElement(null);
		sdata.addElement(null);
		sdata.addElement(null);
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement(null);
		sdata.addElement("Lun Management");
		sdata.addElement(Boolean.TRUE);
		// The Boolean is still TRUE, so this row shows the passed icon beside the text Disabled.
		sdata.addElement("Disabled");
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement("Optimizer");
		sdata.addElement(null);
		sdata.addElement(null);
		sdata.addElement(null);
		hdata.addElement(sdata);
		sdata = new Vector();
		sdata.addElement(null);
		sdata.addElement("Storage performance Server");
		sdata.addElement(Boolean.TRUE);
		sdata.addElement("OK");
		hdata.addElement(sdata);

		// display the frame after a simulated delay
		try {
			// ha_ver must not be null. A non-empty HA version shows the status table after 1200
			// ms, and an empty one shows the error layout after 400 ms; either sleep blocks the
			// thread running the constructor. If the sleep is interrupted, the exception is
			// swallowed, no layout is built and the frame stays invisible.
			if (ha_ver.length() > 0) {
				// start main status frame
				Thread.currentThread().sleep(1200);
				startStatusFrame(hdata);
			} else {
				// start error frame
				Thread.currentThread().sleep(400);
				startErrorFrame(hostName);
			}
		} catch (InterruptedException ie) {
		}
	};

	/**
	 * Displays error dialog frame.
	 */
	private void startErrorFrame(String hostname) {

		// Error layout: a 400 by 120 window at 200,100 holding one wrapped message and an OK
		// button.
		setBounds(200, 100, EFRAME_WIDTH, EFRAME_HEIGHT);
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setIconImage(res.getImage("icon").getImage());
		getContentPane().setLayout(new BorderLayout());

		// Closing the window disposes it, the same end state the OK button reaches through doExit.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// create text pane area
		JPanel innerPane = new JPanel();
		innerPane.setLayout(new BorderLayout());
		innerPane.setBorder
				(BorderFactory.createEmptyBorder(20, 30, 0, 30));
		// The error resource is a MessageFormat pattern whose argument {0} receives the host name.
		// A read-only JTextArea wraps long messages by word, and copying the frame's background
		// makes it read as plain text.
		JTextArea label = new JTextArea(MessageFormat.format(res.getString("error"), hostname));
		label.setLineWrap(true);
		label.setWrapStyleWord(true);
		label.setEditable(false);
		label.setRequestFocusEnabled(false);
		label.setFont(getFont());
		label.setBackground(getBackground());
		innerPane.add(label, BorderLayout.NORTH);

		// create button pane with OK only
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));

		// OK button
		JButton controlButton = new JButton(res.getString("okButton"));
		controlButton.setPreferredSize(new Dimension(75, 25));
		controlButton.addActionListener
				(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExit();
			}
		}
		);
		buttonPane.add(controlButton);

		// include panes, set visibility
		getContentPane().add(innerPane, BorderLayout.CENTER);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		setVisible(true);
	};

	/**
	 * Displays status dialog frame.
	 */
	private void startStatusFrame(Vector hdata) {

		// Status layout: a 600 by 435 window with host details on top, the component table in the
		// center, and the error text plus Exit button at the bottom.
		setBounds(200, 100, FRAME_WIDTH, FRAME_HEIGHT);
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setIconImage(res.getImage("icon").getImage());
		getContentPane().setLayout(new BorderLayout());

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// create top panel
		JPanel labelPane = new JPanel();
		labelPane.setBorder
				(BorderFactory.createEmptyBorder(0, 10, 0, 0));

		// top pane label stuff
		topPaneLabelCount = Integer.parseInt(res.getString("topPaneLabelCount"));
		JLabel[] topPaneLabels = new JLabel[topPaneLabelCount];
		Box topPaneLabelColumn = Box.createVerticalBox();
		for (int i = 0; i < topPaneLabels.length; i++) {
			topPaneLabels[i] = new JLabel(res.getString("topPaneLabel" +
					String.valueOf(i)));
			topPaneLabelColumn.add(topPaneLabels[i]);
			topPaneLabelColumn.add(Box.createVerticalStrut(2));
		}
		labelPane.add(topPaneLabelColumn);

		// top pane text data
		JPanel textPane = new JPanel();
		textPane.setBorder
				(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		JLabel[] topPaneTexts = new JLabel[topPaneLabelCount];
		Box topPaneTextColumn = Box.createVerticalBox();

		// place host name & data into user view labels
		int txtCount = 0;
		topPaneTexts[txtCount++] = new JLabel(hostName);
		int hostDataCount = Integer.parseInt(res.getString("hostDataCount"));
		for (int i = 0; i < hostDataCount; i++) {
			topPaneTexts[txtCount++] =
					new JLabel((String) hdata.elementAt(i));
		}
		// strip out now used OS ver, Deploy ver, HA ver, and error message
		for (int i = 0; i < hostDataCount; i++)
			hdata.removeElement(hdata.firstElement());
		String errorMessage = (String) hdata.firstElement();
		hdata.removeElement(hdata.firstElement());

		for (int i = 0; i < topPaneLabels.length; i++) {
			topPaneTextColumn.add(topPaneTexts[i]);
			topPaneTextColumn.add(Box.createVerticalStrut(2));
		}
		textPane.add(topPaneTextColumn);
		labelPane.add(textPane);

		JPanel topPane = new JPanel();
		topPane.setBorder(BorderFactory.createEtchedBorder());
		topPane.setLayout(new BorderLayout());
		topPane.add(labelPane, BorderLayout.WEST);

		// main table data
		tableHeaderCount = Integer.parseInt(res.getString("tableHeaderCount"));
		Vector columnNames = new Vector(tableHeaderCount);
		for (int i = 0; i < tableHeaderCount; i++) {
			columnNames.addElement(res.getString("tableHeader" +
					String.valueOf(i)));
		}

		// cdata aliases hdata, which now holds only row Vectors; the model reads it directly each
		// time rather than from a copy.
		Vector cdata = hdata;

		// create table model
		AbstractTableModel tableModel =
				new AbstractTableModel() {
					public Object getValueAt(int row, int col) {
						return ((Vector) cdata.elementAt(row)).elementAt(col);
					}

					public int getRowCount() {
						return cdata.size();
					}

					public int getColumnCount() {
						return columnNames.size();
					}

					public String getColumnName(int col) {
						return columnNames.elementAt(col).toString();
					}

					// No cell is editable, so the table never opens an editor.
					public boolean isCellEditable(int row, int column) {
						return false;
					}
				};

		// create table
		JTable table = new JTable(tableModel);
		TableColumn column = null;
		DefaultTableCellRenderer columnRenderer1 = new DefaultTableCellRenderer();
		columnRenderer1.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);

		int i;
		// With 4 headers, columns 0 and 1 get centered text and the widths tableColumn0 and
		// tableColumn1, and the loop leaves i at 2.
		for (i = 0; i < tableHeaderCount - 2; i++) {
			column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth
					(Integer.parseInt(res.getString("tableColumn" +
							String.valueOf(i))));
			column.setCellRenderer(columnRenderer1);
		}
		// The status column takes width tableColumn2. The post-increment in that lookup moves i to
		// 3, so the message column gets tableColumn3 and left-aligned text.
		TableColumn statusColumn = table.getColumnModel().getColumn(i);
		statusColumn.setCellRenderer(new statusSignRenderer(this));
		statusColumn.setPreferredWidth
				(Integer.parseInt(res.getString("tableColumn" +
						String.valueOf(i++))));
		TableColumn msgColumn = table.getColumnModel().getColumn(i);
		DefaultTableCellRenderer columnRenderer2 = new DefaultTableCellRenderer();
		columnRenderer2.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
		msgColumn.setCellRenderer(columnRenderer2);
		msgColumn.setPreferredWidth
				(Integer.parseInt(res.getString("tableColumn" +
						String.valueOf(i))));

		// create table panel
		JScrollPane tablePane = new JScrollPane(table);

		// create button panel
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new BorderLayout());
		buttonPane.setBorder
				(BorderFactory.createEmptyBorder(10, 10, 5, 5));

		// create button
		JButton controlButton = new JButton(res.getString("exitButton"));
		controlButton.setPreferredSize(new Dimension(75, 25));
		controlButton.addActionListener
				(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExit();
			}
		}
		);
		// The error text sits left of the Exit button; with the header strings init builds, it is
		// empty.
		JLabel errorLbl = new JLabel(errorMessage);
		buttonPane.add(errorLbl, BorderLayout.WEST);
		buttonPane.add(controlButton, BorderLayout.EAST);

		// include panes, set visibility
		getContentPane().add(topPane, BorderLayout.NORTH);
		getContentPane().add(tablePane, BorderLayout.CENTER);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		setVisible(true);
	};

	// renders correct icon for status sign
	static class statusSignRenderer extends DefaultTableCellRenderer {

		private final StatusFrameSim frame;

		public statusSignRenderer(StatusFrameSim frame) {
			this.frame = frame;
			// Icons are loaded once per renderer from the same StatusFrame resource.
			passedIcon = new ImageIcon(res.getImage("passed").getImage());
			failedIcon = new ImageIcon(res.getImage("failed").getImage());
			setHorizontalAlignment(CENTER);
		}

		/**
		 * JTable reuses this one label for every cell in the column, so the icon and colors are
		 * reset on each call. A null cell, as on heading rows, clears the icon; any other cell
		 * must be a Boolean, TRUE choosing passedIcon and FALSE failedIcon.
		 */
		public Component getTableCellRendererComponent
				(JTable table, Object value, boolean isSelected,
				 boolean hasFocus, int row, int col) {
			if (value != null) {
				boolean b = ((Boolean) value).booleanValue();
				setIcon(b ? passedIcon : failedIcon);
			} else {
				setIcon(null);
			}

			// A focused cell is painted in selection colors even when it is not selected.
			if (isSelected || hasFocus) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
			} else {
				setBackground(table.getBackground());
				setForeground(table.getForeground());
			}

			return this;
		}

		private ImageIcon passedIcon;
		private ImageIcon failedIcon;
	}

	// to be implemented
	private void doHint() {
	};

	// closes the window
	private void doExit() {
		// Both buttons end here: the window is hidden, then dispose releases its native resources.
		setVisible(false);
		dispose();
	};

	// the resource
	private final static Resource res = new Resource("com.hp.sanmgr.cs.deploy.gui.resource.StatusFrame");

	// various frame geometry
	private final static int FRAME_WIDTH = 600;
	/**
	 * The status table uses 600 by 435 and the error message uses EFRAME_WIDTH by EFRAME_HEIGHT,
	 * 400 by 120.
	 */
	private final static int FRAME_HEIGHT = 435;
	private final static int X_LOCATION = 200;
	private final static int Y_LOCATION = 100;
	private final static int EFRAME_WIDTH = 400;
	private final static int EFRAME_HEIGHT = 120;

	// logging stuff
	private final static String BASE_DIR = System.getProperty("user.dir");
	/**
	 * With the platform separator, LOGFILE becomes the working directory, then logs, then
	 * DeployStatusFrame.log, for example user.dir/logs/DeployStatusFrame.log on Unix.
	 */
	private final static String SLASH = System.getProperty("file.separator");
	private final static String LOGHEADER = "StatusFrame";
	private final static String LOGFILE = BASE_DIR + SLASH + "logs" +
			SLASH + "DeployStatusFrame.log";
	private final static long LOGFILESIZE = 1000000L;

	// host name shown in the top pane and in the error message
	private static String hostName;

	// number of top pane labels, read from the resource
	private static int topPaneLabelCount;

	// number of table headers, read from the resource
	private static int tableHeaderCount;

}
