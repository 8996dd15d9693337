/*
 * Builds a small Swing window whose four buttons each open a DeployGUI in a different mode, plus
 * an Exit button. main sets the system look and feel, builds the frame, then calls init. init
 * reads logging and mode settings from the deploy client configuration and logs on to a server
 * named by the command-line arguments. The frame is shown only if init returns true; otherwise the
 * process exits with status 1. The component manager obtained at logon is kept in cmgr and handed
 * to every DeployGUI the buttons create, and closing the window or pressing Exit ends the process
 * through exitApplication.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.jcore.framework.AdminIF;
import com.hp.jcore.framework.ClientComponentMgr;
import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.ProfileDictionary;
import com.hp.sanmgr.cs.deploy.ui.DeployClientConfig;
import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.util.LocalLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
* This class provides a quick way to test the deploy gui classes
*/
public class SimMenu extends JFrame implements ActionListener
{

    /**
     * Set from the configuration in init; when true and a component manager exists, the server
     * properties and interface list are printed after logon.
     */
    private boolean verbose = false;
    /**
     * Decides whether init needs a good logon: when true init returns loginGood, when false init
     * returns true even if logon failed.
     */
    private boolean remoteServer =  false;
    private boolean simulate =  true;
    public DeployClientConfig config = null;

    private LocalLog log = null;  // trace file for SimMenu
    /**
     * Set only after a successful logon and passed unchanged to every DeployGUI, so those windows
     * receive null if logon failed or threw.
     */
    private ClientComponentMgr cmgr = null;
    private ClientFramework connection = null;

    /**
     * init replaces these with the first, second and third arguments, trimmed; with no arguments,
     * system becomes the local host name and service a fixed name, while domain keeps
     * DEPLOY_DOMAIN.
     */
    private String system = "";
    private String domain = "DEPLOY_DOMAIN";
    private String service = "";
    private boolean loginGood = false;
    /**
     * Lets addNotify add the inset and menu-bar padding once, even if the peer is created again.
     */
    private boolean frameSizeAdjusted = false;

    private JPanel mainPanel = new JPanel();
    private JButton installButton = new JButton();
    private JButton uninstallButton = new JButton();
    private JButton updateButton = new JButton();
    private JButton propertiesButton = new JButton();
    private JPanel exitPanel = new JPanel();
    private JButton exitButton = new JButton();
    private EtchedBorder etchedBorder1 = new EtchedBorder();
    private EtchedBorder etchedBorder2 = new EtchedBorder();

    /**
     * The four action buttons are stacked vertically in the centre and Exit sits in a flow panel
     * at the bottom; this frame is the one ActionListener for all five. The 488x309 size is the
     * content size, which addNotify later enlarges.
     */
    public SimMenu ()
    {
        setTitle ("Simulate Deploy Menus");
        // Closing the window still ends the process, because SymWindow calls exitApplication from
        // windowClosing.
        setDefaultCloseOperation (javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        getContentPane ().setLayout (new BorderLayout (0, 0));
        setSize (488, 309);
        mainPanel.setBorder (etchedBorder2);
        mainPanel.setLayout (new BoxLayout (mainPanel, BoxLayout.Y_AXIS));
        getContentPane ().add ("Center", mainPanel);
        installButton.setText ("install");
        mainPanel.add (installButton);
        uninstallButton.setText ("remove");
        mainPanel.add (uninstallButton);
        updateButton.setText ("update");
        mainPanel.add (updateButton);
        propertiesButton.setText ("update access");
        mainPanel.add (propertiesButton);
        exitPanel.setBorder (etchedBorder1);
        exitPanel.setLayout (new FlowLayout (FlowLayout.CENTER, 5, 5));
        getContentPane ().add ("South", exitPanel);
        exitButton.setText ("Exit");
        exitPanel.add (exitButton);

        // add action listeners
        SymWindow aSymWindow = new SymWindow (this);
        this.addWindowListener (aSymWindow);
        exitButton.addActionListener (this);
        installButton.addActionListener (this);
        uninstallButton.addActionListener (this);
        updateButton.addActionListener (this);
        propertiesButton.addActionListener (this);
    }
    public SimMenu (String sTitle)
    {
        this ();
        setTitle (sTitle);
    }

    /**
     * Returns false when any step of the logon throws, or when the configuration names a remote
     * server and logon did not succeed. It must run before the buttons are used, since it sets
     * cmgr.
     */
    private boolean init (String[] args)
    {
        // create SimMenu log
        log = new LocalLog ("SimMenu", "logs/simmenu.log", false);
        // Verbose is forced on so the creation message below is written; the configured value
        // replaces it a few lines later.
        LocalLog.setVerbose (true);
        log.debug ("SimMenu log created", "SimMenu()");

        // get the configuration instance
        config = DeployClientFactory.getConfig ();
        verbose = config.isLogVerbose ();
        LocalLog.setVerbose (verbose);
        LocalLog.setDefaultLogLevel (config.getLogLevel ());
        LocalLog.setMaxLogSize (config.getGeneralLogFileSize ());

        simulate = config.isSimulate ();
        remoteServer = config.isRemoteServer ();

        StringBuffer errorMsg = new StringBuffer ("");
        // Reset so each call starts with no connection and no component manager.
        loginGood = false;
        connection = null;
        cmgr = null;

        //-----------------------------------------------------
        // login to the server to simulate operation performed
        // by the user using the deploy gui
        //-----------------------------------------------------
        try {
            // Example: for args {" host ", "svc"} system becomes "host", service becomes "svc",
            // and domain stays DEPLOY_DOMAIN.
            if (args.length >= 1)
                system = args[0].trim ();
            else {
        	system = JCoreFramework.getLocalHostName ();
            }
            if (args.length >= 2)
                service = args[1].trim ();
            else {
        	service = "HP SAN Manager";
            }
            if (args.length >= 3)
            	domain = args[2].trim ();

            // The target names the host and service, and the profile supplies the NO_UPDATE flag
            // and the component file path; ClientFramework is built from both.
            ServiceDescriptor target = new ServiceDescriptor ();
            target.setStringValue ("SERVER_HOST", system);
            target.setStringValue ("SERVICE_NAME", service);

            ProfileDictionary profile = new ProfileDictionary ();
            profile.setStringValue ("NO_UPDATE", "true");
            profile.setStringValue ("COMPONENT_DB", "./config/verifyComponents.prp");
            connection = new ClientFramework (profile, target);
            if (connection == null)
            {
                errorMsg.append("\nFailed to Connect To: \""+system+"\"::\""+
						service+"\"\nClientFramework is null");
                System.out.println(errorMsg);
                loginGood = false;
            }
            // A non-zero result is turned into text by getLoginResultMsg and leaves loginGood
            // false, so cmgr stays null.
            int rc = connection.waitForLogon ();
            if (rc != 0)
            {
                errorMsg.append("\nFailed logging in. "+
                        		ClientFramework.getLoginResultMsg (rc));
                System.out.println(errorMsg);
                loginGood = false;
            }
            else {    	// logged in ok,
                loginGood = true;
                System.out.println("Connection established to server.");
            	// get server properties,
            	AdminIF admin = connection.getAdminInterface ();
                // Server properties are always fetched after logon but printed only in verbose
                // mode.
                ServiceDescriptor sd = admin.getServerProperties ();
                cmgr = connection.getComponentMgr ();
                if (verbose && (cmgr != null))
                {
	                System.out.println("   Server Properties:"+sd);
        			System.out.println("Components available on the server:");
        			// Each entry is cast to String when printed, so the list is expected to hold
        			// only strings.
        			Vector compList = cmgr.listServerInterfaces ();
        			for (int idx=0; idx<compList.size(); idx++)
        				System.out.println("\t"+((String)compList.elementAt(idx)));
                }
            }
        }
        catch (Exception t) {
            // Any exception, including one from the property calls after a successful logon, makes
            // init return false whatever remoteServer says.
            t.printStackTrace ();
            loginGood = false;
            return (false);
        }

        // For a remote server the result follows loginGood; for a local one init succeeds without
        // a logon.
        if (remoteServer) {
            if (loginGood)
                return (true);
            else
                return (false);		// failed to contact remote server
        }
        return (true);		// local server - we don't need to be logged in
    }

    public static void main (String[] args)
    {
        // A failure to set the system look and feel is printed and startup continues with the
        // default look.
        String systemLaF = UIManager.getSystemLookAndFeelClassName ();
        try {
            UIManager.setLookAndFeel (systemLaF);
        }
        catch (Exception e) {
            System.out.println ("exception in setLookAndfeel"+e);
        }
        // query the font families once before the frame is built
        GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.
            getLocalGraphicsEnvironment ();
        String[] fontList = localGraphicsEnvironment.
            getAvailableFontFamilyNames ();
        SimMenu frame = new SimMenu ();
        // The frame appears only after init has filled in config and cmgr, so the buttons never
        // act before the logon attempt.
        if (frame.init (args))
        	frame.setVisible (true);
        else
        {
        	System.out.println("SimMenu failed to initialize");
        	System.exit(1);
        }
    }

    /**
     * The size read before super.addNotify is the content size from the constructor; once the peer
     * exists, the insets are known and are added along with any menu bar height. Example: 488x309
     * with insets of 4 on each side, 30 on top and no menu bar gives 496x343.
     */
    public void addNotify ()
    {
        // Record the size of the window prior to calling parents addNotify.
        Dimension size = getSize ();

        super.addNotify ();

        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets and menu bar
        JMenuBar menuBar = getRootPane ().getJMenuBar ();
        int menuBarHeight = 0;
        if (menuBar != null)
            menuBarHeight = menuBar.getPreferredSize ().height;
        Insets insets = getInsets ();
        setSize (insets.left + insets.right + size.width,
                 insets.top + insets.bottom + size.height + menuBarHeight);
    }
    // Exit the Application
    public void exitApplication ()
    {
        // The window is hidden and disposed before System.exit(0) ends the whole process.
        setVisible (false);
        dispose ();
        System.exit (0);
    }
    // Static inner class for windowListener
    static class SymWindow extends WindowAdapter
    {
        private final SimMenu menu;

        SymWindow (SimMenu menu)
        {
            this.menu = menu;
        }
        public void windowClosing (WindowEvent event)
        {
            Object object = event.getSource ();
            if (object == menu)
            {
                try {
                    menu.exitApplication ();
                }
                catch (Exception e) {
                    ;
                }
            }
        }
    }
    /**
     * Dispatches by object identity to the handler for each button; events from any other source
     * are ignored.
     */
    public void actionPerformed (ActionEvent event)
    {
        Object object = event.getSource ();
        if (object == exitButton)
            exitButton_actionPerformed (event);
        else if (object == installButton)
            installButton_actionPerformed (event);
        else if (object == uninstallButton)
            uninstallButton_actionPerformed (event);
        else if (object == updateButton)
            updateButton_actionPerformed (event);
        else if (object == propertiesButton)
            propertiesButton_actionPerformed (event);
    }
    /**
     * Any exception thrown while exiting is ignored.
     */
    void exitButton_actionPerformed (ActionEvent event)
    {
        try {
            exitApplication ();
        }
        catch (Exception e) {
            ;
        }
    }
    /**
     * Each click opens a new DeployGUI window with the shared cmgr; earlier windows are neither
     * reused nor closed.
     */
    void installButton_actionPerformed (ActionEvent event)
    {
        // create the gui for selecting deployment
        DeployGUI tmp = new DeployGUI ("install", cmgr);
        tmp.setVisible (true);
    }
    /**
     * The button labelled remove opens the "remove" mode in the same way as install.
     */
    void uninstallButton_actionPerformed (ActionEvent event)
    {
        DeployGUI tmp = new DeployGUI ("remove", cmgr);
        tmp.setVisible (true);
    }
    void updateButton_actionPerformed (ActionEvent event)
    {
        DeployGUI tmp = new DeployGUI ("update", cmgr);
        tmp.setVisible (true);
    }
    /**
     * The button labelled update access opens DeployGUI in the "properties" mode.
     */
    void propertiesButton_actionPerformed (ActionEvent event)
    {
        DeployGUI tmp = new DeployGUI ("properties", cmgr);
        tmp.setVisible (true);
    }
}
