/*
 * Builds and runs the deployment window: a host table, panels for adding one host or many, an
 * action bar, and right-click menus whose items are chosen by the action handler. The constructor
 * gets things in a fixed order: the component manager, then its event server, the deployment
 * server, the action handler and a DeployClient that reports back to this frame. If any of these
 * steps fails, the frame becomes a small error window instead. Actions run on background threads
 * (InstallerThread, AddNewHostRun). Their progress returns through uiProgressUpdate, which updates
 * table rows and eight per-IP state sets. When the busy count drops to zero during an action, the
 * frame posts a stop event and shows any collected warnings. The busy flag drives setState, which
 * enables or disables the controls for idle, edit and action states.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.jcore.eventserver.LocalEventServer;
import com.hp.jcore.eventserver.SEvent;
import com.hp.jcore.framework.ClientComponentMgr;
import com.hp.phluid.Resource;
import com.hp.phluid.widget.I18nOptionPane;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Warning;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.ui.DeployClient;
import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.DeployEvent;
import com.hp.sanmgr.cs.deploy.ui.DeployTableModel;
import com.hp.sanmgr.cs.deploy.ui.DeployTableRow;
import com.hp.sanmgr.cs.deploy.ui.DeployUI;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;
import com.hp.sanmgr.cs.deploy.ui.PkgTableModel;
import com.hp.sanmgr.cs.deploy.ui.Progress;
import com.hp.sanmgr.cs.deploy.ui.RepairHint;
import com.hp.sanmgr.cs.deploy.ui.StatusLabel;
import com.hp.sanmgr.cs.deploy.util.IPUtil;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements DeployUI so the DeployClient built in the constructor can push host progress back
 * through uiProgressUpdate and related callbacks. Implements DeployClientCfgChangeListener so
 * fireCfgChanged can re-read the exception-dialog setting while the window is open.
 */
public class DeployGUI
        extends JFrame
        implements DeployUI, DeployClientCfgChangeListener {

    /**
     * Set to null when the window exits, so later callbacks cannot reach a client that has been
     * shut down. Package-visible for the helper classes that drive actions.
     */
    DeployClient client = null;
    private DeploymentIF server = null;
    private DeployActionHandler actionHandler = null;
    /**
     * Starts as "install", then is replaced by the action handler's action name. Incoming progress
     * events are counted only when their derived mode equals this value. It is also the payload of
     * every DeployGUIEvent posted here and the key passed to
     * DeployGUIFactory.removeDeployGUIInstance on dispose.
     */
    private String uiMode = "install";
    private ClientComponentMgr cmgr = null;
    LoggerIF log = null;
    /**
     * Table model supplied by the action handler. Column 14 of each row is read back as the row's
     * HostStatus, column 1 as its host name, column 11 as its repair-hint context and column 12 as
     * its alternate IP.
     */
    DeployTableModel model = null;
    private LocalEventServer localEventServer = null;
    int tableColumnCount = 0;
    private boolean addHostsFromFilePending = false;
    private AddHostsFromFileDialog addHostsFromFileDialog = null;
    /**
     * Status windows keyed by host name; created lazily the first time a host status is requested.
     * Weak keys let entries go once nothing else holds the name string.
     */
    private WeakHashMap statusFrameMap;
    /**
     * When true, both exit paths end the whole JVM with System.exit; when false, only this frame
     * is disposed.
     */
    private boolean standalone = false;
    private boolean enableExceptionDialog = true;
    /**
     * Maps a host IP to the list of DeployEvents that checkForWarnings built from that host's
     * warnings. It is flattened into the exception dialog when an action completes. It is cleared
     * only when a new action starts and none is still pending.
     */
    HashMap exceptions = new HashMap();
    SortedColumnHeaderRenderer renderer;
    /**
     * Table row and column under the mouse when a popup menu opened; single-host menu handlers act
     * on mouseTableRow rather than on the current selection.
     */
    int mouseTableRow, mouseTableColumn;
    /**
     * Gates the package-change menu handler, which does nothing unless this is true.
     */
    boolean singleRowSelected = true;
    ArrayList activeHostStatusDialogs;
    /**
     * Volatile because both the background action threads and the Swing listeners read it; setBusy
     * flips it and switches the control state to match.
     */
    private volatile boolean busy = false;
    public Cursor busyCursor;
    public Cursor defaultCursor;
    /**
     * True once a custom busy cursor of at least 32 pixels has been installed. In that case the
     * cancel, help and exit buttons are left with the frame's busy cursor instead of being reset
     * to the default.
     */
    private boolean haveSpecialBusyCursor = false;
    /**
     * Set when an action or re-authentication starts; checkForDone clears it once the busy count
     * reaches zero. While it stays set, a further start keeps the earlier exceptions and counts,
     * so overlapping runs report together.
     */
    volatile boolean actionDonePending = false;
    /**
     * Re-entry guard for the cancel button: a second press while the confirm dialog is up, or
     * while cancel requests are being sent, returns at once.
     */
    private volatile boolean cancelPending = false;
    /**
     * Makes the Exit button and the window-close event share a single shutdown; whichever comes
     * first sets it, and the other then returns without doing anything.
     */
    private boolean exitPending = false;
    /**
     * Help topic for the Help button; the resource default is replaced in initComponents when the
     * action handler returns a non-empty context.
     */
    private String helpContextString = DeployGUI.res.getString("^deploy_gui_help_context");

    // number of hosts still pending or busy
    private volatile int actionHostBusy = 0;

    // add host counts
    public volatile Set addPendingSet = Collections.synchronizedSet(new HashSet());
    private volatile Set addBusySet = Collections.synchronizedSet(new HashSet());
    private volatile Set addPassSet = Collections.synchronizedSet(new HashSet());
    private volatile Set addFailSet = Collections.synchronizedSet(new HashSet());

    // action host counts
    public volatile Set actionPendingSet = Collections.synchronizedSet(new HashSet());
    private volatile Set actionBusySet = Collections.synchronizedSet(new HashSet());
    private volatile Set actionPassSet = Collections.synchronizedSet(new HashSet());
    private volatile Set actionFailSet = Collections.synchronizedSet(new HashSet());

    // final pass/fail host names
    private volatile HashSet passSet = new HashSet();
    private volatile HashSet failSet = new HashSet();
    /**
     * Resource keys the action handler allows. Each key both switches on a popup menu item or the
     * precheck button and serves as the resource key for that control's label.
     */
    private Set enabledPopupMenuItems = new HashSet();
    /**
     * Single-host popup menu; items registered with disableOnBusy are disabled when it is shown
     * for a busy host.
     */
    HostSensitivePopupMenu mousePopupMenu;
    JPopupMenu mouseMultiselectPopupMenu;
    private JMenuItem deleteSelectedMenuItem;
    private JMenuItem statusSelectedMenuItem;
    private JMenuItem repairHintMenuItem;
    private JMenuItem logDetailsMenuItem;
    private JMenuItem reAuthenticateMenuItem;
    private JMenuItem reAuthenticateMultiMenuItem;
    private JMenuItem changePasswordMenuItem;
    private JMenuItem changeAltIpMenuItem;
    private JMenuItem changePkgMenuItem;
    private JPanel checklistPanel;
    private JButton checklistButton;
    private JPanel addPanel;
    private JPanel addMultiPanel;
    private JLabel addMultiLabel;
    private JButton addMultiHostButton;
    private JPanel addSinglePanel;
    private JTextField hostnameTextField;
    private JTextField usernameTextField;
    private JPasswordField passwordField;
    private JTextField alternateIpTextField;
    private JButton addSingleHostButton;
    private JLabel hostnameLabel;
    private JLabel usernameLabel;
    private JLabel passwordLabel;
    private JLabel alternateIpLabel;
    private JPanel hostTablePanel;
    private JScrollPane hostTableScrollPane;
    JTable hostTable;
    private JPanel tableEditPanel;
    private JButton selectAllButton;
    private JButton deleteSelectedButton;
    private JPanel actionButtonPanel;
    private JPanel actionLeftButtonPanel;
    private JPanel actionRightButtonPanel;
    private JButton actionButton;
    private JButton cancelButton;
    private JButton helpButton;
    private JButton exitButton;
    private Color selectionBackground;
    private Color selectionForeground;
    public static final Resource res = new Resource("com.hp.sanmgr.cs.deploy.gui.resource.DeployGUI");
    /**
     * setState acts on STATE_IDLE, STATE_EDIT and STATE_ACTION; any other value, STATE_INIT
     * included, falls through the switch and changes nothing.
     */
    public static final int STATE_INIT = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_EDIT = 1;
    public static final int STATE_ACTION = 2;

    /**
     * Passes a null component manager, so the main constructor asks DeployGUIFactory for the local
     * one.
     */
    public DeployGUI(String action) {

        this(action, null);

    }

    /**
     * Runs in three guarded stages: environment, then server, then handler, client and widgets. A
     * failure in any stage logs the exception (if the logger was obtained) and turns the frame
     * into the error window. fatalStartError makes the later stages skip, so a half-built frame
     * never reaches initComponents.
     */
    public DeployGUI(String action, ClientComponentMgr cmgr) {

        boolean fatalStartError = false;
        try {
            // The logger is fetched first so that any later failure in this block can still be
            // logged.
            log = DeployClientFactory.getLog();

            if (cmgr == null)
                cmgr = DeployGUIFactory.getLocalComponentMgr(null);

            // A still-null manager is turned into an exception so it lands in the shared error
            // path instead of causing a NullPointerException further on.
            if (cmgr == null)
                throw new InstantiationException("DeployGUI():: DeployGUIFactory.getLocalComponentMgr(null) returned null ClientComponentMgr");

            this.cmgr = cmgr;

            if (cmgr != null)
                localEventServer = (LocalEventServer) cmgr.getInterface("CLIENT_EVENT_SERVER");

            if (cmgr != null && localEventServer == null)
                throw new InstantiationException("DeployGUI():: got null LocalEventServer from ClientComponentMgr");

        } catch (Exception e) {

            String msg = res.getString("error_fatal_gui_startup");

            if (log != null)
                log.always(e, msg);

            fatalStartError = true;

            startErrorFrame(msg);
        }

        if (!fatalStartError) {
            try {

                // The server comes from the same component manager, so it shares the environment
                // checked in the first stage.
                server = DeployGUIFactory.getServer(cmgr);

                if (server == null)
                    throw new InstantiationException("DeployGUI():: DeployGUIFactory.getServer(cmgr) returned null server");
            } catch (Exception e) {
                String msg = res.getString("error_fatal_gui_startup");

                if (log != null)
                    log.always(e, msg);

                fatalStartError = true;

                startErrorFrame(msg);
            }
        }

        if (!fatalStartError) {
            try {
                // The action string picks the handler, and uiMode becomes the handler's own action
                // name, so the two cannot disagree. The client is then told this frame is its UI
                // and given the event server.
                actionHandler = DeployGUIFactory.getActionHandler(action);
                uiMode = actionHandler.getActionName();

                client = new DeployClient(server, uiMode, this, localEventServer);

                if (client == null)
                    throw new InstantiationException("DeployGUI():: new DeployClient(server) returned null client");
                // The simulated and the local server are both a DeployServerSim, which posts its
                // events only to registered clients.
                if (server instanceof DeployServerSim) {
                    DeployServerSim simServer = (DeployServerSim) server;
                    simServer.registerClient(client);
                }

                // The handler gets the server, client and GUI before initComponents runs.
                // initComponents asks the handler for menu names, the table model, button texts
                // and UI setup.
                actionHandler.setServer(server);
                actionHandler.setClient(client);
                actionHandler.setGui(this);
                // Read once here and again on every config change through fireCfgChanged.
                enableExceptionDialog = DeployClientFactory.getConfig().isExceptionDialogEnabled();

                //setup cfg change listener
                DeployClientCfgChangeRegistry.registerChangeListener(this);

                initComponents();

            } catch (Exception e) {

                String msg = res.getString("error_fatal_gui_startup");

                if (log != null)
                    log.always(e, msg);

                // This last stage does not set fatalStartError, because no further stage follows
                // it.
                startErrorFrame(msg);
            }
        }

    }

    /**
     * Turns this frame into a fixed 300x135 error window with a warning icon, the message and an
     * OK button that calls exit(). It calls super.setVisible directly, bypassing this class's
     * setVisible override, so no GUI start event is posted for a frame that failed to start.
     */
    private void startErrorFrame(String errorMsg) {

        setBounds(200, 100, 300, 135);
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setIconImage(DeployGUI.res.getImage("srm_icon").getImage());

        setTitle(res.getString("title_fatal_startup_warning_dialog"));

        getContentPane().setLayout(new BorderLayout());

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // input panel
        JPanel innerPane = new JPanel();

        innerPane.setLayout(new BorderLayout());
        innerPane.setBorder(BorderFactory.createEmptyBorder(20, 30, 0, 30));

        JLabel errorIconLabel = new JLabel("");
        errorIconLabel.setIcon(DeployGUI.res.getImage("large_warn_icon"));
        errorIconLabel.setVerticalAlignment(SwingConstants.CENTER);

        innerPane.add(errorIconLabel, BorderLayout.WEST);

        JTextArea textArea = null;

        // A null or empty message falls back to the generic "unknown startup error" resource text,
        // so the window is never blank.
        if (errorMsg != null && errorMsg.length() > 0)
            textArea = new JTextArea(errorMsg);
        else
            textArea = new JTextArea(DeployGUI.res.getString("error_fatal_gui_startup_unknown"));

        textArea.setWrapStyleWord(true);

        textArea.setRequestFocusEnabled(false);

        // The text area takes the frame's font and background, so the message reads as a label and
        // not as an editable field.
        textArea.setFont(getFont());
        textArea.setBackground(getBackground());
        innerPane.add(textArea, BorderLayout.CENTER);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton controlButton = new JButton(res.getString("OKButton"));
        controlButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DeployGUI.this.exit();
            }
        });
        buttonPane.add(controlButton);

        getContentPane().add(innerPane, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        super.setVisible(true);

    }

    /**
     * Builds every widget and lays out the content pane as one GridBagLayout column. The rows are
     * the precheck panel (row 1), add panels (row 2), host table (rows 4 to 8) and action bar (row
     * 9). The handler decides which optional pieces appear.
     */
    private void initComponents() {
        // One-time setup, guarded by selectionBackground still being null, for colors and cursors.
        if (selectionBackground == null) {
            // The colors come from hex strings in the resource bundle parsed in base 16; for
            // example "3366cc" becomes 0x3366CC. A malformed value throws, and the constructor's
            // catch turns that into the error window.
            selectionBackground = new Color(Integer.parseInt(res.getString("^selection_background"), 16));
            selectionForeground = new Color(Integer.parseInt(res.getString("^selection_foreground"), 16));
            defaultCursor = Cursor.getDefaultCursor();
            busyCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            ImageIcon busyCurIcon = res.getImage("^busy_cursor_icon");
            Image busyCurImage = busyCurIcon.getImage();
            Cursor newBusyCur = null;
            try {
                Toolkit tk = getToolkit();
                // The custom cursor has its hot spot at (1,1). It replaces the standard wait
                // cursor only if the platform's best cursor size is at least 32 pixels high. On
                // smaller cursor platforms, or if creation throws, the wait cursor stays.
                Dimension curSize = tk.getBestCursorSize(32, 32);
                newBusyCur = tk.createCustomCursor(busyCurImage,
                        new Point(1, 1), "busyCur");
                if (curSize.getHeight() >= 32 && newBusyCur != null) {
                    busyCursor = newBusyCur;
                    haveSpecialBusyCursor = true;
                }
            } catch (Exception e) {
                log.major("unable to create custom busy cursor", e);
            }
        }
        // Makes focus, key and mouse events reach this frame's process methods even without
        // registered listeners.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK |
                AWTEvent.KEY_EVENT_MASK |
                AWTEvent.MOUSE_EVENT_MASK);

        // Each optional menu item below is created but added and wired only when its key is in
        // this set. Items the handler does not allow exist but never appear.
        enabledPopupMenuItems = actionHandler.getPopupMenuActionNames();
        mousePopupMenu = new HostSensitivePopupMenu(this);
        mouseMultiselectPopupMenu = new JPopupMenu();
        deleteSelectedMenuItem = new JMenuItem();
        statusSelectedMenuItem = new JMenuItem();
        repairHintMenuItem = new JMenuItem();
        logDetailsMenuItem = new JMenuItem();
        reAuthenticateMenuItem = new JMenuItem();
        reAuthenticateMultiMenuItem = new JMenuItem();
        changePasswordMenuItem = new JMenuItem();
        changeAltIpMenuItem = new JMenuItem();


        changePkgMenuItem = new JMenuItem();

        checklistPanel = new JPanel();
        checklistButton = new javax.swing.JButton();
        addPanel = new JPanel();
        addMultiPanel = new JPanel();
        addMultiLabel = new JLabel();
        addMultiHostButton = new JButton();
        addSinglePanel = new JPanel();
        hostnameTextField = new JTextField(10);
        Font addsinglefont =hostnameTextField.getFont();

        usernameTextField = new JTextField(10);
        usernameTextField.setFont(addsinglefont);
        passwordField = new JPasswordField(10);
                passwordField.setFont(addsinglefont);

        alternateIpTextField = new JTextField(15);
                        alternateIpTextField.setFont(addsinglefont);
        addSingleHostButton = new JButton();
        hostnameLabel = new JLabel();
        usernameLabel = new JLabel();
        passwordLabel = new JLabel();

        alternateIpLabel = new JLabel();
        hostTablePanel = new JPanel();
        hostTableScrollPane = new JScrollPane();
        hostTable = new JTable();
        tableEditPanel = new JPanel();
        selectAllButton = new JButton();
        deleteSelectedButton = new JButton();


        actionButtonPanel = new JPanel();
        actionLeftButtonPanel = new JPanel();
        actionRightButtonPanel = new JPanel();
        actionButton = new JButton();
        cancelButton = new JButton();
        helpButton = new JButton();
        exitButton = new JButton();

        if (enabledPopupMenuItems.contains("menu_change_password")) {
            changePasswordMenuItem.setText(res.getString("menu_change_password"));
            changePasswordMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    changePasswordMenuItemActionPerformed();
                }
            });
            // The true flag registers the item for disabling when the popup is shown over a busy
            // host.
            mousePopupMenu.add(changePasswordMenuItem, true);
        }

        if (enabledPopupMenuItems.contains("menu_modify_alt_ip")) {
            changeAltIpMenuItem.setText(res.getString("menu_modify_alt_ip"));
            changeAltIpMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    changeAltIpMenuItemActionPerformed();
                }
            });
            mousePopupMenu.add(changeAltIpMenuItem, true);
        }

        if (enabledPopupMenuItems.contains("menu_modify_pkg")) {
            changePkgMenuItem.setText(res.getString("menu_modify_pkg"));
            ActionListener chgPkgMenuListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    changePkgMenuItemActionPerformed();
                }
            };
            changePkgMenuItem.addActionListener(chgPkgMenuListener);
            mousePopupMenu.add(changePkgMenuItem, true);
        }

        // One listener serves both the single-row and multi-select menus. The handler works from
        // the selected rows rather than mouseTableRow, so it behaves the same from either menu.
        if (enabledPopupMenuItems.contains("menu_authenticate_host")) {
            reAuthenticateMenuItem.setText(res.getString("menu_authenticate_host"));
            ActionListener reAuthMenuListener = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    reAuthenticateMenuItemActionPerformed();
                }
            };
            reAuthenticateMenuItem.addActionListener(reAuthMenuListener);
            mousePopupMenu.add(reAuthenticateMenuItem, true);

            reAuthenticateMultiMenuItem.setText(res.getString("menu_authenticate_host"));
            reAuthenticateMultiMenuItem.addActionListener(reAuthMenuListener);
            mouseMultiselectPopupMenu.add(reAuthenticateMultiMenuItem);
        }

        if (enabledPopupMenuItems.contains("menu_host_status")) {
            statusSelectedMenuItem.setText(res.getString("menu_host_status"));
            statusSelectedMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    statusSelectedMenuItemActionPerformed();
                }
            });
            mousePopupMenu.add(statusSelectedMenuItem, true);
        }

        if (enabledPopupMenuItems.contains("menu_repair_hint")) {
            repairHintMenuItem.setText(res.getString("menu_repair_hint"));
            repairHintMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    repairHintMenuItemActionPerformed();
                }
            });
            // Repair hint and log details are added without the disable flag, so they stay usable
            // while the host is busy.
            mousePopupMenu.add(repairHintMenuItem);
        }

        if (enabledPopupMenuItems.contains("menu_log_details")) {
            logDetailsMenuItem.setText(res.getString("menu_log_details"));
            logDetailsMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    logDetailsMenuItemActionPerformed();
                }
            });
            mousePopupMenu.add(logDetailsMenuItem);
        }

        if (enabledPopupMenuItems.contains("menu_delete_host")) {
            deleteSelectedMenuItem.setText(res.getString("menu_delete_host"));
            deleteSelectedMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    deleteSelectedMenuItemActionPerformed();
                }
            });
            mousePopupMenu.add(deleteSelectedMenuItem, true);
        }


        getContentPane().setLayout(new GridBagLayout());

        String frameTitle = actionHandler.getFrameText();
        setTitle(frameTitle);
        setName(uiMode);

        // Only a non-empty help context from the handler replaces the resource default.
        String tmpHelpString = actionHandler.getHelpContext();
        if (tmpHelpString != null && tmpHelpString.length() > 0)
            helpContextString = tmpHelpString;

        ImageIcon srmIcon = res.getImage("srm_icon");
        setIconImage(srmIcon.getImage());
        setBackground(Color.lightGray);

        // The precheck panel is placed in grid row 1 only when the handler allows
        // "button_precheck". Its button's enabled state comes from the handler at build time.
        if (enabledPopupMenuItems.contains("button_precheck")) {

            checklistPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 15, 5));
            checklistPanel.setBorder(new TitledBorder(res.getString("label_precheck_panel")));

            checklistButton.setText(res.getString("button_precheck"));
            checklistButton.setToolTipText(res.getString("tooltip_button_precheck"));
            checklistButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    checklistButtonActionPerformed();
                }
            });
            checklistPanel.add(checklistButton);
            checklistButton.setEnabled(actionHandler.isChecklistEnabled());


            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 1;
            gridBagConstraints1.gridy = 1;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.insets = new Insets(1, 5, 2, 5);
            gridBagConstraints1.anchor = GridBagConstraints.NORTH;

            getContentPane().add(checklistPanel, gridBagConstraints1);

        }

        addPanel.setLayout(new GridBagLayout());


        addMultiPanel.setLayout(new GridBagLayout());

        addMultiPanel.setBorder(new TitledBorder(res.getString("title_add_multi_hosts")));

        addMultiLabel.setText(" ");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.insets = new Insets(0, 5, 0, 5);
        addMultiPanel.add(addMultiLabel, gridBagConstraints5);

        addMultiHostButton.setText(res.getString("button_add_multiple_hosts"));
        addMultiHostButton.setToolTipText(res.getString("tooltip_button_add_multiple_hosts"));
        addMultiHostButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addMultiHostButtonActionPerformed();
            }
        });
        gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints5.anchor = GridBagConstraints.SOUTH;
        addMultiPanel.add(addMultiHostButton, gridBagConstraints5);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = new Insets(1, 5, 2, 5);
        gridBagConstraints4.anchor = GridBagConstraints.EAST;
        // The multi-host panel takes 0.3 of the extra width against 0.9 for the single-host panel,
        // so the single-host fields get most of it.
        gridBagConstraints4.weightx = 0.3d;
        gridBagConstraints4.weighty = 1;
        addPanel.add(addMultiPanel, gridBagConstraints4);


        addSinglePanel.setLayout(new GridBagLayout());

        addSinglePanel.setBorder(new TitledBorder(res.getString("title_add_single_host")));

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.insets = new Insets(5, 15, 5, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1;
        gridBagConstraints2.weighty = 1;
        addSinglePanel.add(hostnameTextField, gridBagConstraints2);
        // Pressing Enter moves focus from host name to user name and then to password. Enter in
        // the password or alternate-IP field submits the host directly, just like the Add button.
        hostnameTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                usernameTextField.requestFocus();
            }
        });
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1;
        gridBagConstraints2.weighty = 1;
        addSinglePanel.add(usernameTextField, gridBagConstraints2);
        usernameTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                passwordField.requestFocus();
            }
        });

        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 3;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1;
        gridBagConstraints2.weighty = 1;
        addSinglePanel.add(passwordField, gridBagConstraints2);
        passwordField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doAddSingleHost();
            }
        });

        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 4;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1;
        gridBagConstraints2.weighty = 1;
        addSinglePanel.add(alternateIpTextField, gridBagConstraints2);
        alternateIpTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doAddSingleHost();
            }
        });

        addSingleHostButton.setText(res.getString("button_add_host"));
        addSingleHostButton.setToolTipText(res.getString("tooltip_button_add_host"));
        addSingleHostButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addSingleHostButtonActionPerformed();
            }
        });
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 5;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.insets = new Insets(5, 15, 5, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1;
        gridBagConstraints2.weighty = 1;
        addSinglePanel.add(addSingleHostButton, gridBagConstraints2);


        hostnameLabel.setText(res.getString("label_host_name"));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.insets = new Insets(0, 15, 0, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1;
        gridBagConstraints2.weighty = 1;

        addSinglePanel.add(hostnameLabel, gridBagConstraints2);

        usernameLabel.setText(res.getString("label_user_name"));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        addSinglePanel.add(usernameLabel, gridBagConstraints2);

        passwordLabel.setText(res.getString("label_password"));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 3;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        addSinglePanel.add(passwordLabel, gridBagConstraints2);

        alternateIpLabel.setText(res.getString("label_alternate_ip"));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 4;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        addSinglePanel.add(alternateIpLabel, gridBagConstraints2);

        gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = new Insets(1, 5, 2, 5);
        gridBagConstraints4.anchor = GridBagConstraints.WEST;
        gridBagConstraints4.weightx = 0.9;
        gridBagConstraints4.weighty = 1;
        addPanel.add(addSinglePanel, gridBagConstraints4);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(addPanel, gridBagConstraints1);


        hostTablePanel.setLayout(new BorderLayout());

        hostTablePanel.setBorder(new TitledBorder(res.getString("label_host_list")));

        // The handler's model is sorted ascending on column 1 (the host name) before it is
        // attached, so the table starts in name order.
        model = actionHandler.getTableModel();
        model.sortRowsDirect(1, true);
        tableColumnCount = model.getColumnCount();

        hostTable.setModel(model);
        hostTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);


        hostTable.setBorder(new EtchedBorder());
        hostTable.setColumnModel(hostTable.getColumnModel());

        hostTable.setEditingColumn(1);
        hostTable.setEditingRow(1);

        hostTable.setRowSelectionAllowed(true);
        hostTable.setColumnSelectionAllowed(false);
        hostTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        hostTable.setDefaultRenderer(java.lang.String.class, new TextRenderer());
        hostTable.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Row height is the larger of the pass-icon height plus 3 and the default row height plus
        // 2. For example, a 16-pixel icon gives 19 and a 16-pixel default row gives 18, so rows
        // become 19 pixels high.
        ImageIcon passIcon = res.getImage("status_pass_icon");
        int iconHeight = passIcon.getIconHeight() + 3;
        int rowheight = hostTable.getRowHeight() + 2;

        int newRowHeight = iconHeight;
        if (rowheight > iconHeight)
            newRowHeight = rowheight;

        hostTable.setRowHeight(newRowHeight);
        // The handler may set up column renderers and widths on the table after the row height is
        // set and before the headers are replaced.
        actionHandler.setupUI(hostTable);

        int overallWidth = model.getTotalWidth();

        // One shared renderer draws every column header and gets its sort state from the model.
        renderer = new SortedColumnHeaderRenderer(model);

        TableColumnModel tcm = hostTable.getColumnModel();
        int count = tcm.getColumnCount();
        for (int i = 0; i < count; i++) {
            TableColumn tc = tcm.getColumn(i);
            tc.setHeaderRenderer(renderer);
        }

        // The default header is replaced by one that shows tooltips from model.columnHeaders.
        // addHeaderListener must run after this, because it attaches to whatever
        // hostTable.getTableHeader() returns at that moment.
        JTableHeaderToolTips jthtt =
                new JTableHeaderToolTips(hostTable.getColumnModel());
        jthtt.setToolTips(model.columnHeaders);
        hostTable.setTableHeader(jthtt);

        hostTable.getTableHeader().setReorderingAllowed(false);

        addHeaderListener();
        addPopupListener();
        addKeyListener();

        hostTable.setSelectionBackground(selectionBackground);
        hostTable.setSelectionForeground(selectionForeground);

        hostTableScrollPane.setViewportView(hostTable);


        hostTablePanel.add(hostTableScrollPane, BorderLayout.CENTER);


        tableEditPanel.setLayout(new GridBagLayout());


        selectAllButton.setText(res.getString("button_select_all"));
        selectAllButton.setToolTipText(res.getString("tooltip_button_select_all"));
        selectAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectAllButtonActionPerformed();
            }
        });
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.insets = new Insets(3, 10, 3, 5);
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.weightx = 0;
        gridBagConstraints6.weighty = 1;
        tableEditPanel.add(selectAllButton, gridBagConstraints6);

        deleteSelectedButton.setText(res.getString("button_delete_selected"));
        deleteSelectedButton.setToolTipText(res.getString("tooltip_button_delete_selected"));
        // Delete starts disabled; the selection listener enables it once the selection has at
        // least one ready row.
        deleteSelectedButton.setEnabled(false);
        deleteSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteSelectedButtonActionPerformed();
            }
        });
        gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 2;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.insets = new Insets(3, 5, 3, 5);
        gridBagConstraints6.anchor = GridBagConstraints.WEST;
        gridBagConstraints6.weightx = 1;
        gridBagConstraints6.weighty = 1;
        tableEditPanel.add(deleteSelectedButton, gridBagConstraints6);

        hostTablePanel.add(tableEditPanel, BorderLayout.SOUTH);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridheight = 5;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints1.weightx = 1;
        gridBagConstraints1.weighty = 1;
        getContentPane().add(hostTablePanel, gridBagConstraints1);


        actionButtonPanel.setLayout(new GridBagLayout());

        actionLeftButtonPanel.setLayout(new GridBagLayout());
        actionRightButtonPanel.setLayout(new GridBagLayout());

        actionButtonPanel.setBorder(new TitledBorder(res.getString("title_action")));


        actionButton.setText(actionHandler.getButtonText());
        actionButton.setToolTipText(res.getString("tooltip_action_button"));
        actionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                actionButtonActionPerformed();
            }
        });
        // The action button also starts disabled and is enabled by the same selection listener.
        actionButton.setEnabled(false);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new Insets(3, 10, 3, 5);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 0;
        gridBagConstraints3.weighty = 1;
        actionLeftButtonPanel.add(actionButton, gridBagConstraints3);

        cancelButton.setText(actionHandler.getStopButtonText());
        cancelButton.setToolTipText(res.getString("tooltip_button_cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed();
            }
        });
        cancelButton.setEnabled(false);
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new Insets(3, 5, 3, 5);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 1;
        gridBagConstraints3.weighty = 1;
        actionLeftButtonPanel.add(cancelButton, gridBagConstraints3);

        helpButton.setText(res.getString("button_help"));
        helpButton.setToolTipText(res.getString("tooltip_button_help"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed();
            }
        });
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new Insets(3, 5, 3, 5);
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        gridBagConstraints3.weightx = 0;
        gridBagConstraints3.weighty = 1;
        actionRightButtonPanel.add(helpButton, gridBagConstraints3);

        exitButton.setText(res.getString("button_exit"));
        exitButton.setToolTipText(res.getString("tooltip_button_exit"));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitButtonActionPerformed();
            }
        });
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new Insets(3, 5, 3, 10);
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        gridBagConstraints3.weightx = 1;
        gridBagConstraints3.weighty = 1;
        actionRightButtonPanel.add(exitButton, gridBagConstraints3);

        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 1;
        gridBagConstraints3.weighty = 1;
        actionButtonPanel.add(actionLeftButtonPanel, gridBagConstraints3);

        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        gridBagConstraints3.weightx = 1;
        gridBagConstraints3.weighty = 1;
        actionButtonPanel.add(actionRightButtonPanel, gridBagConstraints3);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(actionButtonPanel, gridBagConstraints1);

        // Ignores selection changes while the window is busy and while a drag is still adjusting.
        // Otherwise it enables both action and delete when at least one selected row is not busy,
        // and disables them when none is.
        ListSelectionListener listListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!isBusy()) {
                    if (e.getValueIsAdjusting()) return;
                    if (getSelectedReadyRows().length == 0) {
                        actionButton.setEnabled(false);
                        deleteSelectedButton.setEnabled(false);
                    } else {
                        actionButton.setEnabled(true);
                        deleteSelectedButton.setEnabled(true);
                    }
                }
            }
        };

        hostTable.getSelectionModel().addListSelectionListener(listListener);

        // Starts with empty pass and fail name lists.
        resetPassFailHostLists();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Width is the model's total column width plus 100, height is fixed at 500, and the frame
        // is centered. A 700-pixel model on a 1280x1024 screen gives width 800 at (240, 262).
        overallWidth = overallWidth + 100; // add some extra space
        setSize(new Dimension(overallWidth, 500));

        setLocation(
                (screenSize.width - overallWidth) / 2,
                (screenSize.height - 500) / 2);

    }

    /**
     * posts the gui start event before the gui is shown.
     */
    public void setVisible(boolean visible) {
        if (visible)
            postGuiStartEvent();
        super.setVisible(visible);
    }

    private void helpButtonActionPerformed() {
        try {
            HelpFileLoader.getHelpViewerInstance().showContext(helpContextString);
        } catch (Exception e) {
            log.always(res.getString("error_in_helpaction"), e);
        }
    }


    private void checklistButtonActionPerformed() {
        try {
            HelpFileLoader.getHelpViewerInstance().showContext("install_hostagent_checklist");
        } catch (Exception e) {
            log.always(res.getString("error_in_helpaction") + " Update Checklist", e);
        }
    }

    /**
     * Opens help at the hint context stored in column 11 of the row under the mouse; an empty
     * context falls back to the hint index. Any exception, including a null or non-String cell, is
     * caught and logged.
     */
    private void repairHintMenuItemActionPerformed() {
        try {
            String hintContext = (String) model.getDirectValueAt(mouseTableRow, 11);

            if (hintContext.length() < 1) {
                hintContext = RepairHint.HINT_INDEX;
            }
            HelpFileLoader.getHelpViewerInstance().showContext(hintContext);

        } catch (Exception e) {
            log.always(res.getString("error_in_helpaction"), e);
        }
    }


    /**
     * Asks for confirmation, then sends one cancel request covering the selected busy rows that
     * are not already cancelling. Each such row is marked cancel-pending and its process step is
     * rewrapped with the cancel-pending format, so the user sees the request at once.
     * cancelPending is reset on every return path.
     */
    private void cancelButtonActionPerformed() {

        if (cancelPending) { // if they press cancel more than once, only do it once
            return;
        }

        cancelPending = true;
        String action = actionHandler.getButtonText();
        Object[] objs = {action};
        String msg = MessageFormat.format(res.getString("text_verify_cancel"), objs);
        // The busy rows are read before the modal dialog opens, so the cancel applies to the
        // selection as it was when the button was pressed.
        int[] deployRows = getSelectedBusyRows();

        int selection = I18nOptionPane.showConfirmDialog(this,
                msg, res.getString("title_verify_cancel"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (selection != JOptionPane.YES_OPTION) {
            cancelPending = false;
            return;
        }

        int size = deployRows.length;

        if (size == 0) {
            cancelPending = false;
            return;
        }

        ArrayList selectedHosts = new ArrayList();

        for (int i = 0; i < size; i++) {
            HostStatus host = (HostStatus) model.getDirectValueAt(deployRows[i], 14);
            // A row already marked cancel-pending is skipped, so a host is not cancelled twice. If
            // every selected row was skipped, nothing is sent.
            if (host != null && host.getSystemId() != null &&
                    !model.getRow(deployRows[i]).isCancelPending()) {

                model.getRow(deployRows[i]).setCancelPending(true);

                String progressMsg = host.getProcessStep();
                progressMsg = MessageFormat.format(res.getString("str_cancel_pending_format"), progressMsg);
                host.setProcessStep(progressMsg);
                model.update(host);

                selectedHosts.add(host);
            }
        }

        if (selectedHosts.size() == 0) {
            cancelPending = false;
            return;
        }

        HostStatus[] hosts = new HostStatus[selectedHosts.size()];
        hosts = (HostStatus[]) selectedHosts.toArray(hosts);

        client.cancelAction(hosts);

        cancelPending = false;

    }

    /**
     * Sets busy first, which locks the controls and mutes the selection listener, then checks the
     * selection through verifyHostActionOK. Selected ready rows whose last authentication failed
     * are not acted on; they are shown the no-action message with progress 0 and status 2. The
     * rest go to an InstallerThread.
     */
    private void actionButtonActionPerformed() {

        if (!isBusy()) {
            setBusy(true);

            int deployRows[] = getSelectedReadyRows();

            if (!verifyHostActionOK()) {
                setBusy(false);
                return;
            }

            ArrayList selectedHosts = new ArrayList();

            int size = deployRows.length;
            for (int i = 0; i < size; i++) {
                DeployTableRow row = model.getRow(deployRows[i]);
                if (row != null) {
                    HostStatus host = row.getHost();
                    if (host != null && host.getSystemId() != null) {

                        if (row.isFailedAuthenticate()) {
                            String msg = res.getString("error_no_action_if_failed_authenticate");
                            host.setProcessStep(msg);
                            host.setProgress(0);
                            host.setStatus(2);

                            model.update(host, actionHandler.getHintContext());

                        } else {
                            selectedHosts.add(host);
                        }
                    }
                }
            }


            //get new array from list
            HostStatus[] hosts = new HostStatus[selectedHosts.size()];
            hosts = (HostStatus[]) selectedHosts.toArray(hosts);


            InstallerThread t = new InstallerThread(this, hosts);

            // A new run clears exceptions and counts only when no earlier run is still pending.
            // The start event is posted before the thread starts, so listeners see start before
            // any progress.
            if (!actionDonePending) {
                exceptions.clear();
                clearActionCounts();
            }
            actionDonePending = true;

            postActionStartEvent();

            t.start();
        }
    }


    /**
     * should be called after the action is done
     */
    private void doAfterPerformAction() {

        // now do exception dialog if neccessary
        if (enableExceptionDialog) {

            String actionDescr = actionHandler.getFrameText();
            // have to create exception list to pass to ExceptionDialog
            // from what is gathered from the exceptions map.
            int size = exceptions.size();

            if (size > 0) {

                ArrayList exceptionList = new ArrayList();

                Iterator it = exceptions.keySet().iterator();
                while (it.hasNext()) {
                    String ip = (String) it.next();
                    List aList = (List) exceptions.get(ip);
                    exceptionList.addAll(aList);
                }
                ExceptionDialog ed = new ExceptionDialog(exceptionList, this, actionDescr);
                ed.setVisible(true);
            }
        }

    }

    /**
     * Counts rows with a non-empty host name that is not "localhost" in any case. For names
     * "localhost", "hostA" and "" the result is 1. The loop bound is the view's row count, but
     * cells are read from the model by direct index.
     */
    public int numberOfRemoteHosts() {

        int number = 0;
        int size = hostTable.getRowCount();

        for (int i = 0; i < size; i++) {
            String hostname = (String) model.getDirectValueAt(i, 1);
            if (hostname.length() != 0)
                if (!hostname.equalsIgnoreCase("localhost"))
                    number++;
        }

        return number;
    }

    /**
     * Same scan without the localhost test; for the names above the result is 2.
     */
    public int numberOfHosts() {

        int number = 0;
        int size = hostTable.getRowCount();

        for (int i = 0; i < size; i++) {

            String hostname = (String) model.getDirectValueAt(i, 1);

            if (hostname.length() != 0)
                number++;
        }

        return number;
    }

    private void deleteSelectedButtonActionPerformed() {
        deleteSelectedRows();
    }

    /**
     * Deletes the selected ready rows after the user confirms. Each host is removed on the server
     * through the client, then from the model, then from all eight state sets. Busy rows in the
     * selection are left in place.
     */
    public void deleteSelectedRows() {

        if (verifyHostDeleteOK()) {

            int delRows[] = getSelectedReadyRows();

            if (delRows.length == 0)
                return;

            // Runs from the highest index down, because getSelectedRows gives ascending indices.
            // For selected rows 2 and 5, row 5 is removed first, so row 2 still points at the same
            // host.
            for (int i = delRows.length - 1; i >= 0; i--) {

                HostStatus host = (HostStatus) model.getDirectValueAt(delRows[i], 14);

                if (host != null && host.getSystemId() != null) {
                    client.deleteHost(host);

                    // -- now delete locally
                    model.removeRow(delRows[i]);

                    String ip = host.getIP();

                    //clear out gui display state counts
                    addPendingSet.remove(ip);
                    addBusySet.remove(ip);
                    addPassSet.remove(ip);
                    addFailSet.remove(ip);

                    actionPendingSet.remove(ip);
                    actionBusySet.remove(ip);
                    actionPassSet.remove(ip);
                    actionFailSet.remove(ip);
                }
            }

            //now shift selection to the previous row
            int row = 0;
            // Selection moves to the row above the first deleted one, or stays at 0. Deleting rows
            // 2 and 5 targets row 1. setCurrentRowView is empty here, so this only has an effect
            // in a subclass.
            if (delRows[0] == 0)
                row = 0;
            else
                row = delRows[0] - 1;

            setCurrentRowView(row);

        }
    }

    private void selectAllButtonActionPerformed() {

        hostTable.selectAll();
    }


    /**
     * addHostsFromFilePending stops a second press from opening another file dialog. It is cleared
     * only by disposeAddHostsFromFileDialog.
     */
    private void addMultiHostButtonActionPerformed() {

        if (addHostsFromFilePending)
            return;

        if (addHostsFromFileDialog == null)
            addHostsFromFileDialog = new AddHostsFromFileDialog(this);

        addHostsFromFileDialog.setVisible(true);
        addHostsFromFileDialog.toFront();

        addHostsFromFilePending = true;
    }


    /**
     * Expects the dialog to exist; it hides and disposes it, then resets both fields so the next
     * press builds a fresh one.
     */
    public void disposeAddHostsFromFileDialog() {
        addHostsFromFileDialog.setVisible(false);
        addHostsFromFileDialog.dispose();
        addHostsFromFileDialog = null;
        addHostsFromFilePending = false;
    }


    private void addSingleHostButtonActionPerformed() {
        doAddSingleHost();
    }


    /**
     * Checks the single-host entry, then hands it to addNewHosts. The host name is trimmed and
     * lowercased, and the password is trimmed. Each rejection shows an error and clears busy. When
     * the host is handed on, busy stays set and is left to the add path.
     */
    private void doAddSingleHost() {
        if (!isBusy()) {
            setBusy(true);

            String hostname = new String(hostnameTextField.getText().trim().toLowerCase());
            String user = usernameTextField.getText().trim();
            String password = new String(passwordField.getPassword());
            password = password.trim();

            if (hostname.length() == 0) {
                addHostErrorMessage(res.getString("error_addhost_hostname_is_required"));
                setBusy(false);
                return;
            }

            //check for alternate ip format
            String altIP = new String(alternateIpTextField.getText().trim());
            // An empty alternate IP is allowed; a non-empty one must pass IPUtil.isIpNumber.
            if (altIP.length() > 0 && !IPUtil.isIpNumber(altIP)) {
                addHostErrorMessage(res.getString("error_addhost_invalid_alternate_ip"));
                setBusy(false);
                return;
            }

            HostStatus[] hosts = new HostStatus[1];

            // The temporary host has an empty IP and unknown OS. The client must resolve a
            // SystemId for it, or the name counts as invalid.
            HostStatus tmpHost = new HostStatus(hostname, user, password, "", OperatingSystem.UNKNOWN_OS);

            SystemId sysId = client.getSystemId(tmpHost);
            if (sysId == null) {
                addHostErrorMessage(res.getString("error_addhost_hostname_is_invalid"));
                setBusy(false);
                return;
            }
            tmpHost.setSystemId(sysId);
            tmpHost.setStatus(11);

            // The duplicate check runs after the SystemId is attached, so it goes through the
            // model's own row matching rather than a plain comparison of the typed text.
            int rowIndex = model.findRowIndex(tmpHost);
            if (rowIndex >= 0) {
                addHostErrorMessage(res.getString("error_addhost_duplicate_hostname") + hostname);
                setBusy(false);
                return;
            }

            //set the alt ip to one the user set
            if (altIP.length() > 0)
                tmpHost.setAltIP(altIP);

            // The fields are cleared before the add thread starts, so the password does not stay
            // in the field.
            clearAddHostEntries();

            hosts[0] = tmpHost;

            addNewHosts(hosts);
        }

    }


    /**
     * starts a thread that adds the given hosts.
     */
    public void addNewHosts(HostStatus[] hosts) {

        if (hosts.length == 0) {
            return;
        }

        AddNewHostRun t = new AddNewHostRun(this, hosts);
        t.start();
    }


    /**
     * Shows the password dialog in a loop until the user cancels or client.changePassword accepts.
     * After each rejection the dialog is shown again with the failure text and error styling. The
     * host object keeps the last user and password entered, even when the check failed.
     */
    private void changePasswordMenuItemActionPerformed() {
        HostStatus host = (HostStatus) model.getDirectValueAt(mouseTableRow, 14);

        if (host != null && host.getSystemId() != null) {
            String hostname = host.getHostName();
            boolean requestCheck = true;
            boolean passwordOK = false;
            boolean errOn = false;
            String msg = res.getString("str_enter_password");
            String user = "";
            String pass = "";
            PasswordDialog passwordDialog = new PasswordDialog(this, hostname, true);
            passwordDialog.setUser(user);
            while (requestCheck && !passwordOK) {
                requestCheck = passwordDialog.showDialog(msg, errOn);
                if (requestCheck) {
                    pass = new String(passwordDialog.getPassword());
                    user = new String(passwordDialog.getUser());
                    host.setLogin(user);
                    host.setPassword(pass);
                    boolean result = client.changePassword(host);
                    if (result) {
                        passwordOK = true;
                    } else {
                        msg = res.getString("str_failed_password_check");
                        errOn = true;
                    }
                }
            }
            return;
        }
    }


    /**
     * Loops until a valid IP is entered or the dialog is cancelled; an invalid entry shows
     * "Invalid IP" with error styling. On success the host's alternate IP, column 12 of its row
     * and the client are all updated.
     */
    private void changeAltIpMenuItemActionPerformed() {

        HostStatus host = (HostStatus) model.getDirectValueAt(mouseTableRow, 14);

        if (host != null && host.getSystemId() != null) {
            String hostname = host.getHostName();
            boolean requestCheck = true;
            boolean ipOK = false;
            boolean errOn = false;
            String msg = res.getString("str_enter_an_alternate_ip_address");
            String ip = "";
            ModifyAltIpDialog modifyAltIpDialog = new ModifyAltIpDialog(new JFrame(), hostname, true);
            modifyAltIpDialog.setIP("");
            while (requestCheck && !ipOK) {
                requestCheck = modifyAltIpDialog.showDialog(msg, errOn);
                if (requestCheck) {
                    ip = new String(modifyAltIpDialog.getIP());
                    if (IPUtil.isIpNumber(ip)) {
                        ipOK = true;
                    } else {
                        msg = "Invalid IP";
                        errOn = true;
                    }
                }
            }

            if (ipOK) {
                host.setAltIP(ip);
                int row = model.findRowIndex(host);
                model.setDirectValueAt(ip, row, 12);
                client.changeAltIp(host);
            }
            return;

        }

    }

    /**
     * invoked from mouse right click popup menu.
     * lets the user modify the package selection of the host
     * and stores the result in the table row.
     */
    private void changePkgMenuItemActionPerformed() {

        if (singleRowSelected) {

            ModifyPkgDialog modifyPkgDialog = new ModifyPkgDialog(this, client, true);

            DeployTableRow row = model.getRow(mouseTableRow);

            if (row == null)
                return;

            HostStatus host = row.getHost();

            if (host != null && host.getSystemId() != null) {

                String hostname = host.getHostName();
                if (hostname.length() == 0)
                    return;

                HashMap userPkgSelections = row.getUserPkgSelections();

                PkgTableModel pkgTableModel = row.getPkgTableModel();

                if (pkgTableModel == null) {
                    pkgTableModel = client.getPkgTableModel(host, userPkgSelections);
                    row.setPkgTableModel(pkgTableModel);
                }


                modifyPkgDialog.setUserPackageSelectionMap(userPkgSelections);
                modifyPkgDialog.setPkgTableModel(pkgTableModel);

                boolean requestCheck = true;
                requestCheck = modifyPkgDialog.showDialog(host);

                if (requestCheck) {
                    userPkgSelections = modifyPkgDialog.getUserPackageSelectionMap();
                    row.setUserPkgSelections(userPkgSelections);

                    pkgTableModel = modifyPkgDialog.getPkgTableModel();
                    row.setPkgTableModel(pkgTableModel);
                }

                modifyPkgDialog.setVisible(false);
                modifyPkgDialog.dispose();

            }
        }
    }


    /**
     * Deletes the host under the mouse after the same confirmation as the delete button. The row
     * is removed locally and the host's IP is cleared from all eight state sets so the busy count
     * cannot include it.
     */
    private void deleteSelectedMenuItemActionPerformed() {

        HostStatus host = (HostStatus) model.getDirectValueAt(mouseTableRow, 14);

        if (host != null && host.getSystemId() != null) {

            if (verifyHostDeleteOK()) {
                client.deleteHost(host);

                // -- now delete locally
                model.removeRow(mouseTableRow);

                String ip = host.getIP();

                addPendingSet.remove(ip);
                addBusySet.remove(ip);
                addPassSet.remove(ip);
                addFailSet.remove(ip);

                actionPendingSet.remove(ip);
                actionBusySet.remove(ip);
                actionPassSet.remove(ip);
                actionFailSet.remove(ip);

                int row = 0;
                if (mouseTableRow == 0)
                    row = 0;
                else
                    row = mouseTableRow;

                setCurrentRowView(row);

            }
        }
    }


    /**
     * Opens one status window per host name and needs a non-empty IP. A known window that is still
     * displayable is brought back; a disposed one is replaced. Whether the simulated or the real
     * status frame is built depends on the simulate config flag.
     */
    private void statusSelectedMenuItemActionPerformed() {

        HostStatus host = (HostStatus) model.getDirectValueAt(mouseTableRow, 14);

        if (host != null && host.getSystemId() != null) {

            String hostip = host.getIP();
            String hostname = host.getHostName();

            if (hostip == null || hostip.length() == 0) {
                String message = res.getString("str_no_valid_host") + " " + hostname;
                DeployClientFactory.getLog().medium(message);
                I18nOptionPane.showMessageDialog(null, message, res.getString("title_warning"),
                        JOptionPane.WARNING_MESSAGE);
                return;
            }


            if (cmgr == null) {
                DeployClientFactory.getLog().always(res.getString("error_hoststatus_no_component_mgr"));
                return;
            }

            try {

                if (statusFrameMap == null)
                    statusFrameMap = new WeakHashMap();

                JFrame sf = null;

                if (statusFrameMap.containsKey(hostname)) {
                    sf = (JFrame) statusFrameMap.get(hostname);

                    if (sf.isDisplayable()) {
                        sf.show();
                    }
                    else {
                        sf = DeployClientFactory.getConfig().isSimulate() ? new StatusFrameSim(hostname, hostip) : new StatusFrame(cmgr, hostname, hostip);
                        statusFrameMap.put(hostname, sf);
                    }
                } else {

                    sf = DeployClientFactory.getConfig().isSimulate() ? new StatusFrameSim(hostname, hostip) : new StatusFrame(cmgr, hostname, hostip);
                    statusFrameMap.put(hostname, sf);
                }

            } catch (Exception ex) {
                DeployClientFactory.getLog().always(res.getString("error_launching_hoststatus"), ex);
            }

        }
    }


    /**
     * Sends the selected ready hosts back through the add path. It follows the action button's
     * busy and verify steps and its rule for clearing counts. It clears busy as soon as the add
     * thread is started rather than when the thread finishes.
     */
    private void reAuthenticateMenuItemActionPerformed() {

        if (!isBusy()) {
            setBusy(true);
            int deployRows[] = getSelectedReadyRows();
            int size = deployRows.length;

            if (!verifyHostActionOK()) {
                setBusy(false);
                return;
            }

            ArrayList selectedHosts = new ArrayList();

            for (int i = 0; i < size; i++) {

                HostStatus host = (HostStatus) model.getDirectValueAt(deployRows[i], 14);

                if (host != null && host.getSystemId() != null) {
                    selectedHosts.add(host);
                }
            }

            HostStatus[] hosts = new HostStatus[selectedHosts.size()];
            hosts = (HostStatus[]) selectedHosts.toArray(hosts);

            if (!actionDonePending) {
                exceptions.clear();
                clearActionCounts();
            }

            actionDonePending = true;

            addNewHosts(hosts);

            setBusy(false);

        }
    }


    /**
     * Fetches the host's log lines from the client and shows them in a non-modal dialog.
     */
    private void logDetailsMenuItemActionPerformed() {
        HostStatus host = (HostStatus) model.getDirectValueAt(mouseTableRow, 14);

        if (host != null && host.getSystemId() != null) {
            LogDetailsDialog ldd = new LogDetailsDialog(this, host, false);
            String[] loginfo = client.getHostLogDetails(host);
            ldd.addTextFromStringArray(loginfo);
            ldd.setVisible(true);
            ldd = null;
        }
    }


    /**
     * Returns false with a warning when no selected row is ready. When only some are ready it
     * asks, and the OK option (index 0) returns true. When all are ready it returns true without
     * asking. For example, three selected rows with one busy gives readyCount 2 against 3, so the
     * dialog is shown.
     */
    private boolean verifyHostActionOK() {
        int rowCount = hostTable.getSelectedRowCount();
        int readyCount = getSelectedReadyRows().length;
        if (readyCount == 0) {
            I18nOptionPane.showMessageDialog(this, res.getString("str_all_host_busy"),
                    res.getString("title_confirm_host_action"), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (readyCount != rowCount) {
            int n = I18nOptionPane.showConfirmDialog(this, res.getString("str_host_busy"),
                    res.getString("title_confirm_host_action"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (n == 0) {
                return true;
            }
        } else if (readyCount == rowCount) {
            return true;
        }
        return false;
    }

    /**
     * Returns false without any dialog while the window is busy. Otherwise it warns when no
     * selected row is ready, and asks with the plain or the busy-host wording depending on whether
     * every selected row is ready.
     */
    private boolean verifyHostDeleteOK() {
        if (!isBusy()) {
            int rowCount = hostTable.getSelectedRowCount();
            int readyCount = getSelectedReadyRows().length;
            if (readyCount == 0) {
                I18nOptionPane.showMessageDialog(this, res.getString("str_all_host_busy"),
                        res.getString("title_confirm_host_delete"), JOptionPane.WARNING_MESSAGE);
                return false;
            } else if (readyCount == rowCount) {
                int n = I18nOptionPane.showConfirmDialog(this, res.getString("str_ok_to_delete_host"),
                        res.getString("title_confirm_host_delete"), JOptionPane.OK_CANCEL_OPTION);
                if (n == 0) {
                    return true;
                }
            } else {
                int n = I18nOptionPane.showConfirmDialog(this, res.getString("str_ok_to_delete_host_busy"),
                        res.getString("title_confirm_host_delete"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                if (n == 0) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Filters the selected indices down to rows whose model row is not busy, keeping ascending
     * order. For a selection of 1, 3 and 4 with row 3 busy, the result is [1, 4]. An empty
     * selection returns the same empty array.
     */
    private int[] getSelectedReadyRows() {

        int[] rows = hostTable.getSelectedRows();
        if (rows.length == 0) {
            return rows;
        }

        ArrayList temp = new ArrayList(rows.length);
        boolean rowReady = false;

        for (int i = 0; i < rows.length; i++) {

            rowReady = !model.getRow(rows[i]).isBusy();

            if (rowReady) {
                temp.add(new Integer(rows[i]));
            }

        }

        int readyRows[] = new int[temp.size()];

        for (int i = 0; i < readyRows.length; i++) {
            readyRows[i] = ((Integer) temp.get(i)).intValue();
        }
        return readyRows;
    }


    /**
     * Complement of getSelectedReadyRows: for the same selection it returns [3].
     */
    private int[] getSelectedBusyRows() {

        int[] rows = hostTable.getSelectedRows();
        if (rows.length == 0) {
            return rows;
        }

        ArrayList temp = new ArrayList(rows.length);
        boolean rowReady = false;
        for (int i = 0; i < rows.length; i++) {

            rowReady = !model.getRow(rows[i]).isBusy();
            if (!rowReady) {

                temp.add(new Integer(rows[i]));
            }
        }

        int[] busyRows = new int[temp.size()];

        for (int i = 0; i < busyRows.length; i++) {
            busyRows[i] = ((Integer) temp.get(i)).intValue();
        }
        return busyRows;
    }


    /**
     * Shuts down exactly once: it unregisters the client from the simulated server, shuts the
     * client down, drops the config listener, then ends the JVM or disposes the frame depending on
     * standalone.
     */
    private void exitButtonActionPerformed() {
        if (exitPending) {
            return;
        }
        exitPending = true;

        if (client != null) {
            if (server instanceof DeployServerSim) DeployServerSim.unRegisterClient(client);
            client.shutdown();
            client = null;
        }

        DeployClientCfgChangeRegistry.unRegisterChangeListener(this);

        if (standalone) {
            System.exit(0);
        } else {
            exit();
        }

    }


    /**
     * Posts the close event before hiding and disposing. setVisible(false) through the override
     * posts nothing.
     */
    public void exit() {
        postGuiCloseEvent();
        setVisible(false);
        dispose();
    }


    /**
     * Removes this mode's instance from the factory before disposing, so the factory can build a
     * new GUI for the same mode.
     */
    public void dispose() {
        DeployGUIFactory.removeDeployGUIInstance(uiMode);
        super.dispose();
    }


    /**
     * Runs the same shutdown as the Exit button when the window is closing.
     * super.processWindowEvent is not called for any event.
     */
    protected void processWindowEvent(WindowEvent event) {
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            if (exitPending) {
                return;
            }
            exitPending = true;

            if (server instanceof DeployServerSim) DeployServerSim.unRegisterClient(client);
            if (client != null) client.shutdown();
            client = null;

            DeployClientCfgChangeRegistry.unRegisterChangeListener(this);

            if (standalone) {
                System.exit(0);
            } else {
                exit();
            }
        }
    }


    public void updateHostFinalStatus(HostStatus host) {
        model.update(host);
    }


    /**
     * An empty message shows no dialog. The dialog has no parent window.
     */
    public void addHostErrorMessage(String msg) {
        if (msg.length() > 0)
            I18nOptionPane.showMessageDialog(null, msg, res.getString("title_addhost_error_popup"),
                    JOptionPane.ERROR_MESSAGE);
    }


    /**
     * Entry point for progress from the client. It drops events with a null host or no IP, adds
     * unknown hosts (except for event 13), clears or sets the row's cancel-pending and
     * failed-authentication flags per event, and updates the model. Counting, warning collection
     * and the done check happen only when the event's mode matches uiMode. Event IDs not listed in
     * the switch change nothing beyond the possible auto-add.
     */
    public void uiProgressUpdate(HostStatus host, int progress, String message, int status, String repairhint,
            int eventID, String actionName) {


        if (host == null) {

            log.medium("DeployGUI.uiProgressUpdate" + ":: invalid message recieved (null HostStatus): \n message: " +
                    message + "\n status: " + status + "\n eventID: " + eventID);

            return;
        }

        String eventUIMode = DeployClientFactory.getUIModeFromString(actionName);
        if (eventUIMode == null || eventUIMode.length() == 0)
            eventUIMode = "";

        boolean hostIsInTable = isHostInTable(host);
        // The host is added before the IP check, so a host with an empty IP can get a row even
        // though the event itself is then dropped.
        if (eventID != 13 && !hostIsInTable)
            addHost(host);

        String ip = host.getIP();
        if (ip == null || ip.length() == 0) {

            log.medium("DeployGUI.uiProgressUpdate" + ":: invalid message recieved (no IP set in HostStatus): \n host: " +
                    host + "\n message: " + message + "\n status: " + status + "\n eventID: " + eventID);

            return;
        }

        DeployTableRow row = null;

        if (host != null) {
            int rownum = model.findRowIndex(host);
            if (rownum >= 0)
                row = model.getRow(rownum);
        }

        switch (eventID) {
            case 1:
            case 6:
                // A new process step from the server would hide the earlier cancel-pending note,
                // so it is re-wrapped with the same format until a later event clears the flag.
                if (row != null && host != null && row.isCancelPending()) {
                    String msg = host.getProcessStep();
                    msg = MessageFormat.format(res.getString("str_cancel_pending_format"), msg);
                    host.setProcessStep(msg);
                }

                if (row != null)row.setFailedAuthenticate(false);

                if (eventUIMode.equals(uiMode)) {
                    updateHostCount(host, eventID);
                }

                model.update(host, repairhint);

                if (eventUIMode.equals(uiMode)) {
                    checkForWarnings(host);
                    checkForDone();
                }
                break;
            case 4:
                if (row != null){
                    row.setCancelPending(false);
                    // Event 4 is the one case that marks the row as failed authentication. The
                    // action button then refuses that row until another event clears the flag.
                    row.setFailedAuthenticate(true);
                }

                if (eventUIMode.equals(uiMode)) {
                    updateHostCount(host, eventID);
                }
                model.update(host, repairhint);

                if (eventUIMode.equals(uiMode)) {
                    checkForWarnings(host);
                    checkForDone();
                }
                break;
            case 5:
                if (row != null){
                    row.setCancelPending(false);
                    row.setFailedAuthenticate(false);
                }
                if (eventUIMode.equals(uiMode)) {
                    updateHostCount(host, eventID);
                }
                model.update(host, repairhint);

                if (eventUIMode.equals(uiMode)) {
                    checkForWarnings(host);
                    checkForDone();
                }
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
                if (row != null){
                    row.setCancelPending(false);
                    row.setFailedAuthenticate(false);
                }
                if (eventUIMode.equals(uiMode)) {
                    updateHostCount(host, eventID);
                }
                model.update(host, repairhint);

                if (eventUIMode.equals(uiMode)) {
                    checkForWarnings(host);
                    checkForDone();
                }
                break;
            // updateHostCount has no case 13, so here it only recomputes the busy count. Then the
            // row is removed, whatever the event's mode.
            case 13:
                updateHostCount(host, eventID);
                int deleteRow = model.findRowIndex(host);
                if (deleteRow >= 0) {
                    model.removeRow(deleteRow);
                }
                break;
        }
    }


    /**
     * Moves the host's IP between the eight state sets according to the event. Event 1 puts it in
     * add-busy, 4 in add-fail, 5 in add-pass, 6 in action-busy, 9 in action-fail (with the name
     * added to the fail list), and 12 removes it from all sets. Other IDs leave the sets
     * unchanged. Events 5 and 10 also drop the row's package selections. Example: add-pending {a,
     * b} plus action-busy {c} gives a count of 3, and event 10 for c brings it to 2.
     */
    public void updateHostCount(HostStatus host, int eventID) {
        String hostname = host.getHostName();
        String ip = host.getIP();

        switch (eventID) {

            case 1:
                addPendingSet.remove(ip);
                addBusySet.add(ip);
                addPassSet.remove(ip);
                addFailSet.remove(ip);

                actionPendingSet.remove(ip);
                actionBusySet.remove(ip);
                actionPassSet.remove(ip);
                actionFailSet.remove(ip);
                break;
            case 4:
                addPendingSet.remove(ip);
                addBusySet.remove(ip);
                addPassSet.remove(ip);
                addFailSet.add(ip);

                actionPendingSet.remove(ip);
                actionBusySet.remove(ip);
                actionPassSet.remove(ip);
                actionFailSet.remove(ip);
                break;
            case 5:
                addPendingSet.remove(ip);
                addBusySet.remove(ip);
                addPassSet.add(ip);
                addFailSet.remove(ip);

                actionPendingSet.remove(ip);
                actionBusySet.remove(ip);
                actionPassSet.remove(ip);
                actionFailSet.remove(ip);

                clearUserPkgSelects(host);
                break;
            case 6:
                addPendingSet.remove(ip);
                addBusySet.remove(ip);
                addPassSet.remove(ip);
                addFailSet.remove(ip);

                actionPendingSet.remove(ip);
                actionBusySet.add(ip);
                actionPassSet.remove(ip);
                actionFailSet.remove(ip);
                break;
            case 9:
                addPendingSet.remove(ip);
                addBusySet.remove(ip);
                addPassSet.remove(ip);
                addFailSet.remove(ip);

                actionPendingSet.remove(ip);
                actionBusySet.remove(ip);
                actionPassSet.remove(ip);
                actionFailSet.add(ip);
                addToFailHostList(hostname);
                break;
            case 10:
                // Event 10 counts as an action pass (name added to the pass list) only when the IP
                // is not still in an add set. Otherwise it finishes the add, leaving the IP in
                // add-pass and out of the action sets.
                if (!addPendingSet.contains(ip) && !addBusySet.contains(ip)) {
                    addPendingSet.remove(ip);
                    addBusySet.remove(ip);
                    addPassSet.remove(ip);
                    addFailSet.remove(ip);

                    actionPendingSet.remove(ip);
                    actionBusySet.remove(ip);
                    actionPassSet.add(ip);
                    actionFailSet.remove(ip);

                    addToPassHostList(hostname);
                } else {
                    actionPendingSet.remove(ip);
                    actionBusySet.remove(ip);
                    actionPassSet.remove(ip);
                    actionFailSet.remove(ip);

                    addPendingSet.remove(ip);
                    addBusySet.remove(ip);
                    addPassSet.add(ip);
                    actionFailSet.remove(ip);
                }

                clearUserPkgSelects(host);

                break;
            case 12:
                addPendingSet.remove(ip);
                addBusySet.remove(ip);
                addPassSet.remove(ip);
                addFailSet.remove(ip);

                actionPendingSet.remove(ip);
                actionBusySet.remove(ip);
                actionPassSet.remove(ip);
                actionFailSet.remove(ip);
                break;
        }

        actionHostBusy = addPendingSet.size() + addBusySet.size() + actionPendingSet.size() +
                actionBusySet.size();

    }


    /**
     * The cancel button follows the busy count. The pending flag is cleared before the stop event
     * and exception dialog, so later zero-count updates do not repeat them.
     */
    private void checkForDone() {

        if (actionHostBusy > 0)
            cancelButton.setEnabled(true);
        else
            cancelButton.setEnabled(false);

        if (actionDonePending && actionHostBusy == 0) {
            actionDonePending = false;
            postActionStopEvent();
            doAfterPerformAction();
        }
    }


    /**
     * Hosts without a row are ignored. Otherwise the cached selections and package model are
     * dropped so the next package query rebuilds them.
     */
    private void clearUserPkgSelects(HostStatus host) {

        int rownum = model.findRowIndex(host);
        if (rownum < 0) return;
        DeployTableRow row = model.getRow(rownum);
        row.setUserPkgSelections(null);
        row.setPkgTableModel(null);

    }


    /**
     * Turns the host's warnings into DeployEvents for the exception dialog, skipping entries below
     * the configured filter level. Severity 1 becomes event 7 with status 3, severity 2 becomes
     * event 9 with status 2, and other severities are dropped. A cancel warning gets the localized
     * cancel text. Each event is stamped with the host's IP and status date.
     */
    private void checkForWarnings(HostStatus host) {

        if (host == null) return;
        String hostname = host.getHostName();
        String ip = host.getIP();

        int prog = host.getProgress();
        long time = host.getStatusDate().getTime();
        String repairhint = RepairHint.HINT_INDEX;

        DeployEvent warnEvent = null;
        ArrayList aList = new ArrayList();
        List warnings = host.getWarningsList();

        if (warnings == null || warnings.size() == 0)
            return;

        Iterator it = warnings.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            if (o instanceof Warning && o != null) {

                Warning warn = (Warning) o;
                int severity = warn.getSeverity();

                int warnLevel = DeployClientFactory.getConfig().getExceptionFilterLevel();
                if (severity < warnLevel) {
                    continue;
                }

                String warnText = warn.getMessage();
                // A warning with an empty message is shown through its toString instead.
                if (warnText.length() == 0)
                    warnText = warn.toString();

                // This is the string on the cancel warning.
                if (warn.getType().equals("CANCELED")) {
                    warnText = res.getString("warn_action_canceled");
                }

                repairhint = RepairHint.HINT_INDEX;

                warnEvent = null;
                switch (severity) {
                    case 1:
                        warnEvent = new DeployEvent(7, hostname, prog, 3,
                                warnText, repairhint);
                        break;
                    case 2:
                        warnEvent = new DeployEvent(9, hostname, prog, 2,
                                warnText, repairhint);
                        break;
                }


                if (warnEvent != null) {
                    warnEvent.setIP(ip);
                    warnEvent.setTime(time);
                    aList.add(warnEvent);
                }
            }

        }

        // put replaces earlier events for this IP, so only the latest qualifying set is kept. A
        // host with no qualifying warnings keeps whatever it had before.
        if (aList.size() > 0)
            exceptions.put(ip, aList);
    }


    /**
     * checks whether the host needs package updates. <br>
     * the package table model of the host's row is created if it is not there yet.
     * if no update is needed and doGuiProgressUpdate is set,
     * the host is reported as completed.
     */
    public boolean areUpdatesNeeded(HostStatus host, boolean doGuiProgressUpdate) {

        if (client.isDemoOn())
            return true;
        int rowindex = model.findRowIndex(host);
        if (rowindex < 0)
            return true;
        DeployTableRow row = model.getRow(rowindex);

        HashMap userPkgSelections = row.getUserPkgSelections();

        PkgTableModel pkgTableModel = row.getPkgTableModel();

        if (pkgTableModel == null) {
            pkgTableModel = client.getPkgTableModel(host, userPkgSelections);
            row.setPkgTableModel(pkgTableModel);
        }

        boolean isUpdateNeeded = pkgTableModel.areUpdatesNeeded();

        if ( !isUpdateNeeded && doGuiProgressUpdate ) {

            String msg = res.getString("str_host_no_updates_needed");
            host.setProcessStep(msg);
            host.setProgress(100);
            host.setStatus(1);
            String repairHint = RepairHint.HINT_INDEX;

            uiProgressUpdate(host, 100, msg, 1, repairHint, 10, uiMode + ":" + "AGENT_INSTALL");

            log.heavy("TRACE: " + "DeployClient::updateInstallPackages" + ": determined no update needed for host: " +
                    host.getHostName());
        }

        return isUpdateNeeded;

    }


    /**
     * Resets the status label, process-step text and progress of the host's row (columns 0, 3 and
     * 4). A host not in the table is logged and left alone.
     */
    public void clearHostStatus(HostStatus host) {

        int rowIndex = model.findRowIndex(host);

        if (rowIndex < 0) {
            log.always(res.getString("error_clear_host_status") + host.getHostName());
            return;
        }

        model.setDirectValueAt(new StatusLabel(-1), rowIndex, 0);
        model.setDirectValueAt("", rowIndex, 3);
        model.setDirectValueAt(new Progress(0), rowIndex, 4);
    }


    /**
     * Same columns as clearHostStatus, but with StatusLabel(11). InstallerThread calls it for each
     * host before the handler runs.
     */
    public void pendingHostStatus(HostStatus host) {

        int rowIndex = model.findRowIndex(host);

        if (rowIndex < 0) {
            log.always(res.getString("error_pending_host_status") + host.getHostName());
            return;
        }

        model.setDirectValueAt(new StatusLabel(11), rowIndex, 0);
        model.setDirectValueAt("", rowIndex, 3);
        model.setDirectValueAt(new Progress(0), rowIndex, 4);
    }


    /**
     * Null hosts and hosts already present are ignored. A new row is made the current view, which
     * does nothing unless setCurrentRowView is overridden.
     */
    public void addHost(HostStatus host) {

        if (host == null)
            return;

        if (isHostInTable(host))
            return;

        addNewRow(host);
        setCurrentHostRow(host);
    }


    /**
     * @param host
     * @return whether the model has a row for this host
     */
    public boolean isHostInTable(HostStatus host) {

        int rowIndex = model.findRowIndex(host);

        if (rowIndex < 0) {
            return false;
        }
        return true;
    }


    public DeployClient getClient() {
        return client;
    }


    public String getActionName() {
        return uiMode;
    }


    /**
     * returns host status for the given ip.
     * handles the case of host ip not in model
     * returns null in this case
     */
    public HostStatus getHostStatusIP(String ip) {

        int row = model.findRowIndexByIP(ip);
        if (row < 0)
            return null;

        HostStatus host = (HostStatus) model.getDirectValueAt(row, 14);

        return host;
    }


    /**
     * gets add access selection from the model for the given host if it exists there
     * returns null if it isn't.
     */
    public String getAddAccessSelection(HostStatus host) {

        int rownum = model.findRowIndex(host);
        if (rownum < 0)
            return null;
        DeployTableRow row = model.getRow(rownum);
        return row.getAddAccessSelection().getSelection();
    }


    public void setHostStatus(HostStatus host) {
        model.update(host);
    }


    /**
     * Installs the listeners helper classes use for sorting headers, popup menus and keyboard
     * deletion. Each call adds one more listener.
     */
    public void addHeaderListener() {
        hostTable.getTableHeader().addMouseListener(new HeaderMouseAdapter(this));
    }


    public void addPopupListener() {
        hostTable.addMouseListener(new PopupMouseAdapter(this));
    }


    public void addKeyListener() {
        hostTable.addKeyListener(new KeyDeleteAdapter(this));
    }


    /**
     * IDLE lets the handler decide whether the add controls are editable, leaves the popup on,
     * restores the cursor and focuses the host-name field. EDIT locks the add controls and shows
     * the busy cursor. ACTION also disables the popup menus. Every state leaves the action button
     * disabled; the selection listener turns it back on after the next selection change while not
     * busy.
     */
    public void setState(int state) {
        switch (state) {
            case STATE_IDLE:
                enableGuiFeatures(actionHandler.isEditEnabled(), false, true);
                endPerformActionSetup();
                actionStop();
                state = STATE_IDLE;
                break;
            case STATE_EDIT:
                enableGuiFeatures(false, false, true);
                startPerformActionSetup();
                actionStart();
                state = STATE_EDIT;
                break;
            case STATE_ACTION:
                enableGuiFeatures(false, false, false);
                startPerformActionSetup();
                actionStart();
                state = STATE_ACTION;
                break;
        }
    }


    public boolean isBusy() {
        return busy;
    }


    /**
     * The only place busy changes, so the flag and the control state stay in step.
     */
    public void setBusy(boolean val) {
        busy = val;
        if (busy)
            setState(STATE_ACTION);
        else
            setState(STATE_IDLE);
    }


    /**
     * Without the special cursor, the cancel, help and exit buttons keep the default cursor so
     * they still look clickable during an action.
     */
    public void startPerformActionSetup() {
        setCursor(busyCursor);
        if (!haveSpecialBusyCursor) {
            cancelButton.setCursor(defaultCursor);
            helpButton.setCursor(defaultCursor);
            exitButton.setCursor(defaultCursor);
        }
    }


    public void endPerformActionSetup() {
        setCursor(defaultCursor);
    }


    /**
     * The action flag drives only the action button, and the popup flag enables or disables both
     * popup menus.
     */
    public void enableGuiFeatures(boolean edit, boolean action, boolean popup) {
        addMultiHostButton.setEnabled(edit);
        hostnameTextField.setEnabled(edit);
        usernameTextField.setEnabled(edit);
        passwordField.setEnabled(edit);
        hostnameLabel.setEnabled(edit);
        usernameLabel.setEnabled(edit);
        passwordLabel.setEnabled(edit);
        addSingleHostButton.setEnabled(edit);

        actionButton.setEnabled(action);

        mousePopupMenu.setEnabled(popup);
        mouseMultiselectPopupMenu.setEnabled(popup);
    }


    public void actionStart() {
        cancelButton.setEnabled(true);
    }


    public void actionStop() {

        hostnameTextField.requestFocus();
    }


    public void addNewRow(HostStatus host) {
        model.addRow(host);
    }


    /**
     * empty by default; can be overridden where needed.
     */
    public void setCurrentRowView(int row) {
    }

    /**
     * makes the row of the given host the current row view.
     */
    public void setCurrentHostRow(HostStatus host) {

        int rowIndex = model.findRowIndex(host);
        if (rowIndex >= 0)
            setCurrentRowView(rowIndex);

    }


    /**
     * Focus returns to the host-name field so the next host can be typed straight away.
     */
    public void clearAddHostEntries() {
        hostnameTextField.setText("");
        usernameTextField.setText("");
        passwordField.setText("");
        alternateIpTextField.setText("");
        hostnameTextField.requestFocus();
    }


    private void resetPassFailHostLists() {
        passSet.clear();
        failSet.clear();
    }

    /**
     * Empties all eight state sets but leaves actionHostBusy unchanged until the next
     * updateHostCount recomputes it.
     */
    final void clearActionCounts() {

        actionPendingSet.clear();
        actionBusySet.clear();
        actionPassSet.clear();
        actionFailSet.clear();

        addPendingSet.clear();
        addBusySet.clear();
        addPassSet.clear();
        addFailSet.clear();

    }


    /**
     * Returns a snapshot of the passed host names in HashSet order; an empty set gives an empty
     * array.
     */
    public String[] getLastActionPassHosts() {
        ArrayList hostList = new ArrayList();
        hostList.addAll(passSet);
        if (hostList == null) {
            String[] emptyHosts = new String[0];
            return emptyHosts;
        }
        String[] hosts = new String[hostList.size()];
        hosts = (String[]) hostList.toArray(hosts);
        return hosts;
    }


    public String[] getLastActionFailHosts() {
        ArrayList hostList = new ArrayList();
        hostList.addAll(failSet);
        if (hostList.size() == 0) {
            String[] emptyHosts = new String[0];
            return emptyHosts;
        }
        String[] hosts = new String[hostList.size()];
        hosts = (String[]) hostList.toArray(hosts);
        return hosts;
    }


    public void addToPassHostList(String hostname) {
        passSet.add(hostname);
        failSet.remove(hostname);
    }


    public void addToFailHostList(String hostname) {
        passSet.remove(hostname);
        failSet.add(hostname);
    }

    // callback from config change listener
    public void fireCfgChanged() {
        // Called by the config registry; only the exception-dialog switch is refreshed here.
        enableExceptionDialog = DeployClientFactory.getConfig().isExceptionDialogEnabled();
    }


    /**
     * Post Gui Start up event
     * does nothing if local event server hasn't been setup yet.
     *
     */
    public void postGuiStartEvent() {
        if (localEventServer != null) {
            localEventServer.postEvent(new SEvent("DeployGUIEvent", 8L,
                    uiMode));
            log.minor(res.getString("str_send_guiup_event"), "DeployGUI.postGuiStartEvent");
        } else {
            log.minor(res.getString("error_no_event_server"));
        }
    }

    /**
     * Post Gui closed up event
     * does nothing if local event server hasn't been setup yet.
     *
     */
    public void postGuiCloseEvent() {
        // Posts code 4 with the uiMode from exit(), before the frame is hidden.
        if (localEventServer != null) {
            localEventServer.postEvent(new SEvent("DeployGUIEvent", 4L,
                    uiMode));
            log.minor(res.getString("str_send_guiclosed_event"), "DeployGUI.postGuiCloseEvent");
        } else {
            log.minor(res.getString("error_no_eventserver_guiclosed"));
        }
    }

    /**
     * send out an action start event to the local event server.
     */
    public void postActionStartEvent() {

        if (localEventServer != null) {
            localEventServer.postEvent(new SEvent("DeployGUIEvent",
                    256L, uiMode));
            log.minor(res.getString("str_send_actionstart_event"), "DeployGUI.postActionStartEvent");
        } else {
            log.minor("null event server (not Initialized) in DeployGUI.postActionStartEvent");
        }
    }

    /**
     * send out an action stop event to the local event server.
     */
    public void postActionStopEvent()
    {
        if (localEventServer != null) {
            localEventServer.postEvent(new SEvent("DeployGUIEvent",
                    257L, uiMode));
            log.minor(res.getString("str_send_actionstop_event"), "DeployGUI.postActionStartEvent");
        } else {
            log.minor(res.getString("error_no_eventserver_actionstop"));
        }
    }

    /**
     * Popup menu that remembers which items depend on the target host being idle. show enables or
     * disables just those items before displaying; unregistered items keep their own state.
     */
    protected static class HostSensitivePopupMenu extends JPopupMenu {

        private ArrayList itemsToDisable;
        private final DeployGUI gui;

        /**
         * Creates a new <code>JPopupMenu</code>.
         */
        protected HostSensitivePopupMenu(DeployGUI gui) {
            super();
            this.gui = gui;
            itemsToDisable = new ArrayList();
        }

        /**
         * Appends the specified menu item to the end of this menu.
         *
         * @param menuItem         the menu item to add
         * @param disableOnBusy    whether item should disabled if host is busy
         *
         */
        public JMenuItem add(JMenuItem menuItem, boolean disableOnBusy) {
            // The item is still added to the menu either way; the flag only decides whether it is
            // registered for busy-host toggling.
            if (disableOnBusy)
                itemsToDisable.add(menuItem);
            return super.add(menuItem);
        }

        /**
         * Shows the popup menu at position <code>x</code>,<code>y</code> in
         * the coordinate space of the component <code>invoker</code>, Applicable
         * items will be disabled if hostBusy is true.
         *
         * @param invoker  the component in whose space the popup menu is to appear
         * @param x        the x coordinate in invoker's coordinate space at which the
         *                 popup menu is to be displayed
         * @param y        the y coordinate in invoker's coordinate space at which the
         *                 popup menu is to be displayed
         * @param hostBusy whether or not the host is busy. enables/disables applicable items
         * @see JPopupMenu#show(Component, int, int)
         */
        public void show(Component invoker, int x, int y, boolean hostBusy) {
            disableItems(hostBusy);
            super.show(invoker, x, y);
        }

        /**
         * disables applicable items based on whether or not they just want to be disabled when
         * they are busy
         */
        private void disableItems(boolean hostBusy) {

            boolean enable = !hostBusy;

            Iterator it = itemsToDisable.iterator();
            while (it.hasNext()) {
                ((JMenuItem) it.next()).setEnabled(enable);
            }
        }
    }


    /**
     * Runs one action for a fixed array of hosts off the event thread. Each host is marked pending
     * in the table and in actionPendingSet before the handler's performAction runs over all of
     * them. Busy is cleared once it returns. An empty array clears busy at once.
     */
    static class InstallerThread extends Thread {

        private HostStatus[] hosts;
        private final DeployGUI gui;

        public InstallerThread(DeployGUI gui, HostStatus[] hostList) {
            this.gui = gui;
            hosts = hostList;
        }


        public void run() {
            if (hosts.length == 0) {
                gui.setBusy(false);
                return;
            }

            for (int j = 0; j < hosts.length; j++) {
                HostStatus host = hosts[j];
                gui.pendingHostStatus(host);
                // Adding straight to the set does not change actionHostBusy; the count catches up
                // at the next updateHostCount.
                gui.actionPendingSet.add(host.getIP());
            }

            gui.actionHandler.performAction(hosts);
            gui.setBusy(false);
        }


    }

}
