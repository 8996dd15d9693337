/*
 * Shows a status report for one host in a Swing window. The constructor looks up the deployment
 * server from the component manager, starts a HostStatusReport, and opens a ProgressMonitor that a
 * Swing Timer polls once a second. The frame stays hidden, and ignores setVisible and show, until
 * frameReady is set. That happens only once the error layout or the status layout has been built.
 * Each timer tick either cancels and closes, builds the result window when the report is done, or
 * updates the monitor's progress. main connects to a server for an IP given on the command line
 * and opens the frame for it.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.jcore.framework.ClientComponentMgr;
import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.ProfileDictionary;
import com.hp.phluid.Resource;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.server.HostAgentProxyIF;
import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.HostStatusReport;
import com.hp.sanmgr.cs.deploy.ui.HostStatusReportProgressListener;
import com.hp.sanmgr.cs.deploy.util.IPUtil;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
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
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Also receives progress callbacks from the report through updateStatus.
 */
public class StatusFrame extends JFrame implements HostStatusReportProgressListener {

    /**
     * All strings, icons and column widths come from this resource bundle.
     */
    private static final Resource res = new Resource("com.hp.sanmgr.cs.deploy.gui.resource.StatusFrame");
    private static final int FRAME_WIDTH=500;
    private static final int FRAME_HEIGHT=560;
    
    private static final int X_LOCATION = 200;
    private static final int Y_LOCATION = 100;
    private static final int EFRAME_WIDTH=500;
    private static final int EFRAME_HEIGHT=300;
    /**
     * Timer period in milliseconds, so the report is polled once a second.
     */
    public static final int ONE_SECOND = 1000;

    private String hostname = "";
    private String ip = "";

    private LoggerIF log = null;
    private int tableHeaderCount;
    
    HostStatusReport hostStatusReport = null;
    private ClientComponentMgr componentMgr = null;
    
    private ProgressMonitor progressMonitor;
    private Timer timer;
    /**
     * Gate for the setVisible and show overrides; it is set only after a complete layout has been
     * added and is never cleared.
     */
    private boolean frameReady = false;
    
    
    JPanel labelPane = null;
    Box topPaneLeftColumn=null;
    Box topPaneRightColumn=null;
    
    /**
     * If dmgr is null, only the fields are stored: no report runs and no window ever appears.
     */
    public StatusFrame(ClientComponentMgr dmgr, String host, String ip) {
	super(res.getString("title"));
	componentMgr=dmgr;
	hostname = host;
	this.ip = ip;
	if (log == null) {
	    log = DeployClientFactory.getLog();
	}
	
	if (componentMgr != null) {
	    
	    DeploymentIF server = null;
	    HostAgentProxyIF proxy = null;
	    
	    try {
		// The same server object must implement both interfaces; a failed cast lands in the outer
		// catch and shows the error frame.
		server = (DeploymentIF) componentMgr.getServerInterface("CSDeployServer");
		proxy = (HostAgentProxyIF)server;
		if (server != null && proxy != null) {
		    // The timer and hidden frame must exist before the ProgressMonitor, which uses this
		    // frame as its parent.
		    timer = new Timer(ONE_SECOND, new TimerListener());
		    startEmptyFrame();
		    hostStatusReport = new HostStatusReport(host, ip, componentMgr, proxy);
		    hostStatusReport.registerProgressListener(this);
		    try {
			// The monitor's maximum is the report's task length, so getCurrent values on later
			// ticks are measured against it.
			progressMonitor = new ProgressMonitor(this,
			res.getString("title_progress_dialog")+" "+host,
							      "",
							      0,
							      hostStatusReport.getLengthOfTask());
			progressMonitor.setProgress(0);
			// Removes the default wait before the monitor decides whether to pop up.
			progressMonitor.setMillisToDecideToPopup(0);
			// The timer starts before go() so polling is already running while the report works.
			timer.start();
			// start the status task
			hostStatusReport.go();
		    } catch (Exception e ) {
			log.always(res.getString("error_retrieving_report"), e);
			hostStatusReport = null;
		    }
		}
	    } catch (Exception e) {
		log.always(e, res.getString("error_exception_connecting_to_server"));
		startErrorFrame(host, res.getString("error_connecting_to_server"));
		return;
	    }
	    // Reached only when the lookup did not throw; a null server or proxy is logged separately,
	    // then the error frame is shown.
	    if (server == null||proxy==null) {
		if(server==null){
		    log.always(res.getString("error_null_server"));
		} else {
		    log.always(res.getString("error_null_proxy"));
		}
		startErrorFrame(host, res.getString("error_connecting_to_server"));
	    }
	}
    }
    
    
	/**
	  *Used to make this frame's setVisible() be ignored while window is initializing
	  */
	private void startEmptyFrame(){
	// Zero size and hidden; because frameReady stays false, outside setVisible calls do nothing
	// until a tick picks the final layout.
	setBounds(X_LOCATION,Y_LOCATION,0,0);
    
    setFont(new Font("Dialog", Font.PLAIN, 12)); //$NON-NLS-1$    
    setIconImage(res.getImage("icon").getImage());
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    
    // Calls super to bypass this class's gated override.
    super.setVisible(false);
    }
    
    
    private void startErrorFrame(String host, String error) {
    setBounds(X_LOCATION,Y_LOCATION,EFRAME_WIDTH,EFRAME_HEIGHT);
    
    setFont(new Font("Dialog", Font.PLAIN, 12)); //$NON-NLS-1$    
    setIconImage(res.getImage("icon").getImage());
    getContentPane().setLayout(new BorderLayout());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

	JPanel innerPane = new JPanel();
	innerPane.setLayout(new BorderLayout());
	innerPane.setBorder(BorderFactory.createEmptyBorder(20, 30, 0,30));
	JTextArea label = null;
	// With a non-empty error, the message shows host and error as arguments 0 and 1; a null or
	// empty error falls back to a message with only the host.
	if (error != null && error.length() > 0) {
	    label = new JTextArea(MessageFormat.format(res.getString("error_with_msg"), new Object[] {host, error}));
	} else {
	    label = new JTextArea(MessageFormat.format(res.getString("error_basic"), new Object[] {host}));
	}
		
	label.setLineWrap(true);
	label.setWrapStyleWord(true);
	label.setEditable(false);
	label.setRequestFocusEnabled(false);
	// Uses the frame's font and background so the read-only text area looks like a plain label.
	label.setFont(getFont());
	label.setBackground(getBackground());
		
	innerPane.add(label, BorderLayout.NORTH);
	
	// add ok button to button panel
	JPanel buttonPane = new JPanel();
	buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
	JButton controlButton = new JButton(res.getString("okButton"));
	controlButton.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	    doExit();
	  }
	});
	buttonPane.add(controlButton);

	getContentPane().add(innerPane , BorderLayout.CENTER);
	getContentPane().add(buttonPane , BorderLayout.SOUTH);
	/* This has to be done because the outer this.setVisible() call is ignored.
	 *  The frame is not faulty until this point
	 */
	frameReady = true;
	super.setVisible(true);
    }

 
    /**
     * Called from the timer only when the report finished successfully; reads the header values,
     * the table model and the error string from the finished report.
     */
    private void startStatusFrame(HostStatusReport hostStatusReport) {
    setBounds(X_LOCATION,Y_LOCATION,FRAME_WIDTH,FRAME_HEIGHT);
    
    setFont(new Font("Dialog", Font.PLAIN, 12)); //$NON-NLS-1$    
    setIconImage(res.getImage("icon").getImage());
    getContentPane().setLayout(new BorderLayout());
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		
    // build header panel
    labelPane = new JPanel();
    labelPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 0,0));
    // make 2 panes, label and values
    topPaneLeftColumn=Box.createVerticalBox();
    topPaneRightColumn=Box.createVerticalBox();

    // add header rows

    
    if(IPUtil.isIpNumber(hostname)){
	addTextRow(res.getString("str_hostname"), hostname);
	} else {
	addTextRow(res.getString("str_hostname"), hostname + " (" + ip + ")");
    }
    
    String osVer = hostStatusReport.getOsVersion();
    // A missing OS version, and likewise the JRE and framework versions below, is replaced by a
    // localized placeholder.
    if (osVer == null||osVer.length()==0) {
	osVer = res.getString("error_unknown_os");
    }
    addTextRow(res.getString("str_operatingsystem"), osVer);
	
    String jreVer = hostStatusReport.getJreVersion();
    if (jreVer == null||jreVer.length()==0) {
	jreVer = res.getString("error_unknown_jre");
    }
    
    addTextRow(res.getString("str_jre_version"), jreVer);

    String jcoreVer = hostStatusReport.getJCoreVersion();
    if (jcoreVer == null||jcoreVer.length()==0) {
	jcoreVer = res.getString("error_unknown_jcore");
    }
    
    addTextRow(res.getString("str_jcore_version"), jcoreVer);
    
    String domain=hostStatusReport.getHostDomain();
    // A missing domain becomes an empty string, which addTextRow turns into a single space.
    if(domain==null||domain.length()==0){
    	domain="";
    }
    addTextRow(res.getString("str_domain"), domain);
    String domain_err = hostStatusReport.getDomainErrorStatus();
    // The domain error row is added only when the report gives a non-empty error.
    if(domain_err.length()>0){
   	addTextRow(res.getString("error_domain"), domain_err);
    }
    
    String msuid=hostStatusReport.getHostUID();
    if(msuid==null||msuid.length()==0){
    	msuid="";
    }
    addTextRow(res.getString("str_msuid"), msuid);
    String msuid_err = hostStatusReport.getServerUIDErrorStatus();
    if(msuid_err.length()>0){
   	addTextRow(res.getString("error_msuid"), msuid_err);
    } 
    
	// Left column holds labels and right column values; rows line up because each addTextRow call
	// adds one label and one 2-pixel strut to each column.
	labelPane.add(topPaneLeftColumn);
	labelPane.add(topPaneRightColumn);
	
	// populate top pane
	JPanel topPane=new JPanel();
	topPane.setBorder(BorderFactory.createEtchedBorder());
        topPane.setLayout(new BorderLayout());
        topPane.add(labelPane, BorderLayout.WEST);
	
	// build the table panel
	TableModel tableModel= hostStatusReport.getModel();
	JTable table = new JTable(tableModel);
        TableColumn column = null;
	TableColumn statusColumn=null;
	TableColumn msgColumn=null;
        DefaultTableCellRenderer columnRenderer1 = new DefaultTableCellRenderer();
	columnRenderer1.setHorizontalAlignment(SwingConstants.CENTER);
	DefaultTableCellRenderer columnRenderer2 = new DefaultTableCellRenderer();
	columnRenderer2.setHorizontalAlignment(SwingConstants.LEFT);
	// Column 2 gets the pass/fail icon renderer, column 3 left-aligned text, and all others
	// centered text; widths come from keys "tableColumn0", "tableColumn1" and so on, and a
	// non-numeric value makes parseInt throw NumberFormatException.
	tableHeaderCount=tableModel.getColumnCount();
        for (int i = 0; i < tableHeaderCount; i++) {
			column=table.getColumnModel().getColumn(i);
			if(i==2){
				statusColumn=column;
				statusColumn.setCellRenderer(new statusSignRenderer(this));
				statusColumn.setPreferredWidth(Integer.parseInt(res.getString("tableColumn"+i)));
			} else if(i==3){
				msgColumn=column;
				msgColumn.setCellRenderer(columnRenderer2);
				msgColumn.setPreferredWidth(Integer.parseInt(res.getString("tableColumn"+i)));
			} else {
				column.setPreferredWidth(Integer.parseInt(res.getString("tableColumn"+i)));
				column.setCellRenderer(columnRenderer1);
			}
		}
		JScrollPane tablePane = new JScrollPane(table);
	
	
	
	
	 // add exit button to button panel
	 JPanel buttonPane = new JPanel();
	 buttonPane.setLayout(new BorderLayout());
	 buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5,5));
	 JButton controlButton = new JButton(res.getString("exitButton"));
	 controlButton.addActionListener(new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	    doExit();
	  }
	});
	
	// The report's error string is shown beside the exit button even on a successful report.
	String errorMessage = hostStatusReport.getErrorString();
	JLabel errorLbl = new JLabel(errorMessage);
	buttonPane.add(errorLbl, BorderLayout.WEST);
	buttonPane.add(controlButton , BorderLayout.EAST);
	
	

	getContentPane().add(topPane, BorderLayout.NORTH);
	getContentPane().add(tablePane, BorderLayout.CENTER);
	getContentPane().add(buttonPane , BorderLayout.SOUTH);
	
	/* This has to be done because the outer this.setVisible() call is ignored.
	 *  The frame is not faulty until this point
	 */
	frameReady = true;
	super.setVisible(true);
    
	return;
    }
    
    /**
     * Callers must pass non-null strings; empty ones become a space so the JLabel keeps a row's
     * height and both columns stay aligned.
     */
    private void addTextRow(String label, String text){
	if(label.length()==0){
	    label=" ";
	}
	if(text.length()==0){
	    text=" ";
	}
    topPaneLeftColumn.add(new JLabel(label));
	topPaneLeftColumn.add(Box.createVerticalStrut(2));
	topPaneRightColumn.add(new JLabel(text));
	topPaneRightColumn.add(Box.createVerticalStrut(2));
	return;
    }
    
    /**
     * Draws the status column: Boolean true shows the passed icon, false shows the failed icon,
     * and null shows no icon; any other value type throws ClassCastException.
     */
    static class statusSignRenderer extends DefaultTableCellRenderer{
    private ImageIcon passedIcon;
    private ImageIcon failedIcon;
	
	private final StatusFrame statusFrame;
    
    public statusSignRenderer(StatusFrame statusFrame){
	this.statusFrame=statusFrame;
	passedIcon=new ImageIcon(res.getImage("passed").getImage());
	failedIcon=new ImageIcon(res.getImage("failed").getImage());
	setHorizontalAlignment(CENTER);
    }
    
    public Component getTableCellRendererComponent( JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int col) {
	 if (value != null){
	    boolean b = ((Boolean) value).booleanValue();
	     setIcon(b ? passedIcon : failedIcon);
	 } else {
		   setIcon(null);
	     }
	     // Colors are reset on every call because this one renderer component is reused for every
	     // cell and would otherwise keep the last row's colors.
	     if (isSelected || hasFocus) {
		 setBackground(table.getSelectionBackground());
		 setForeground(table.getSelectionForeground());
		 } else {
		     setBackground(table.getBackground());
		     setForeground(table.getForeground());
		 }
	 return this;
	 }
    }
    
    /**
      * Shutdown the window and dispose of any screen resources.
      */
    private void doExit() {
	// If the frame never became ready, for example after a cancel, the gated hide does nothing,
	// but dispose still releases the window.
	setVisible(false); //  Hide the frame.
	dispose(); //   Free the system resources.
	return;
    }


    /**
     * Ignores both arguments and reads the message and current count straight from the report
     * instead.
     */
    public void updateStatus(int progress, String message) {
        if (progressMonitor != null) {
	    progressMonitor.setNote(hostStatusReport.getMessage());
	    progressMonitor.setProgress(hostStatusReport.getCurrent());
        }
    }



	/**
 * Override of default setVisible to only show if the frame is ready
 */
    public void setVisible(boolean b) {
	// While the frame is not ready, the call is silently ignored, so callers cannot show a
	// half-built window.
	if (frameReady) {
	    super.setVisible(b);
	}
	return;
    }


	/**
 * Override of default show to only show if the frame is ready
 */
    public void show() {
	if (frameReady) {
	    super.show();
	}
	return;
    }


	/**
  * Listener for the Timer class.
  */
    class TimerListener implements ActionListener {

    	/**
    	 * Cancel is checked first, so a cancel wins even if the report also finished before this
    	 * tick.
    	 */
    	public void actionPerformed(ActionEvent evt) {
    	    if (progressMonitor.isCanceled()) {
    		progressMonitor.close();
    		hostStatusReport.stop();
    		Toolkit.getDefaultToolkit().beep();
    		timer.stop();
    		doExit();
    	    } else if (hostStatusReport.done()) {
    		// The timer is stopped before a layout is built, so the result window is created only
    		// once.
    		progressMonitor.close();
    		timer.stop();
    		if (hostStatusReport.isReportSuccessful()) {
    		    startStatusFrame(hostStatusReport);
    		} else {
    		    startErrorFrame(hostname, hostStatusReport.getErrorString());
    		}
    	    } else {
    		String msg = hostStatusReport.getMessage();
    		int prog = hostStatusReport.getCurrent();
    		progressMonitor.setNote(msg);
    		progressMonitor.setProgress(prog);
    	    }
    	}
    }
    
    
    /**
     * Command-line entry: init connects or exits, then the constructor shows its own window, since
     * the frame gates external setVisible calls.
     */
    public static void main(String[] args) {

	init(args);

	new StatusFrame(testCmgr, testHostname, testIP);
    }

    /**
     * Filled by init and used only by main.
     */
    private static ClientComponentMgr testCmgr = null;
    private static String testIP = "";
    private static String testHostname = "";

    private static void init(String[] args) {
	StringBuffer errorMsg = new StringBuffer("");
	try {
		
		// Only the first argument is read; it is trimmed, and a value that is not an IP is cleared
		// so the usage message and exit 1 follow.
		if (args.length>=1) {
			testIP = args[0].trim();
			if (!IPUtil.isIpNumber(testIP)) {
				testIP = "";
			}
		}
		if (testIP.length() < 1) {
			System.out.println("Requires an ip address argument (not: "+(args.length>=1 ? args[0] : "")+")");
		    System.exit(1);
		}
		// The displayed hostname is resolved from the IP.
		testHostname = IPUtil.getSysName(testIP);
		String system = JCoreFramework.getLocalHostName();
		String service = "HP SAN Manager";
		ServiceDescriptor target = new ServiceDescriptor();
		target.setStringValue("SERVER_HOST", system);
		target.setStringValue("SERVICE_NAME", service);
		ProfileDictionary profile=new ProfileDictionary();
		// The component database path is relative to the working directory.
		profile.setStringValue("NO_UPDATE", "true");
		profile.setStringValue("COMPONENT_DB", "./config/verifyComponents.prp");
		ClientFramework connection = new ClientFramework(profile, target);
		if (connection == null) {
		    errorMsg.append("\nFailed to Connect To: \"").append(system)
			.append("\"::\"").append(service).append("\"")
			.append("\nClientFramework is null");
		    System.out.println(errorMsg);
		    System.exit(1);
		}
		// A non-zero result means logon failed; getLoginResultMsg turns the code into the printed
		// text.
		int rc = connection.waitForLogon();
		if (rc != 0) {
		    errorMsg.append("\nFailed logging in. ").append(ClientFramework.getLoginResultMsg(rc));
		    System.out.println(errorMsg);
		    System.exit(1);
		} else {
		    System.out.println("Connection established to server.");
		}
		testCmgr = connection.getComponentMgr();
		if (testCmgr == null) {
		    System.out.println("\nFailed to get ClientComponentMgr. ");
		    System.exit(1);
		}
		System.out.println("Components available on the server:");
		// Prints the server's interface names so a failed lookup in the constructor can be
		// diagnosed.
		Vector compList = testCmgr.listServerInterfaces();
		for (int idx = 0; idx < compList.size(); idx++) {
		    System.out.println("\t" +(String)compList.elementAt(idx));
		}
	} catch (Exception t) {
	    System.out.println("Fatal exception caught: ");
	    t.printStackTrace();
	    System.exit(1);
	}
    }
}
