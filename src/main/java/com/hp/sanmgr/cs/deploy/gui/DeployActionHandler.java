package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.ui.DeployClient;
import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.DeployTableModel;
import com.hp.sanmgr.cs.deploy.ui.HostStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Abstract class to control the actions on rows for deploy hosts.  Each instance of this class will be associated
 * with a deploy action, like install, remove, update, etc.
 */
public abstract class DeployActionHandler {
    /** Text to display on the action button in the dialog. */
    protected String buttonText = res.getString( "unknown_action" );
    /** Text to display on the stop action button in the dialog. */
    protected String stopButtonText = res.getString( "unknown_action" );
    /** Title string for the deploy tab frame. */
    protected String frameText = res.getString( "unknown_action" );
    /** Name of the help context for this action (see the help system). */
    protected String helpContext = res.getString( "^help_context" );
    /**
     * Help context for repair hints, read from the same bundle as helpContext and returned by
     * getHintContext().
     */
    protected String repairHintContext = res.getString( "^deploy_repair_hint_context" );
    /** Name of the action. */
    protected String actionName = "unknown";
    /** Connection to the server. */
    protected DeploymentIF server = null;
    /** The main application. */
    protected DeployClient client;
    /** The GUI container */
    protected DeployGUI gui;

    /** Hold success details for the action. */
    private volatile ArrayList passHostList = new ArrayList();
    /** Hold failure details for the action. */
    private volatile ArrayList failHostList = new ArrayList();

    /** List of which table columns to display */
    protected int[] columns = new int[] { 0, 1, 2, 3, 4, 5, 6 };

    // Action names for mapping to the menu items in the host popup menu.
    // If new entry is added or existing entry is changed, the subclass need to override getPopupMenuActionNames()
    // to include/exclude this entry.
    public static final String ENABLE_PASSWORD_MENU = "menu_change_password";
    public static final String ENABLE_ALTIP_MENU = "menu_modify_alt_ip";
    public static final String ENABLE_PKGSELECT_MENU = "menu_modify_pkg";
    public static final String ENABLE_REAUTHENTICATE_MENU = "menu_authenticate_host";
    public static final String ENABLE_STATUS_MENU = "menu_host_status";
    public static final String ENABLE_REPAIRHINT_MENU = "menu_repair_hint";
    public static final String ENABLE_SHOWLOG_MENU = "menu_log_details";
    public static final String ENABLE_DELETEHOST_MENU = "menu_delete_host";
    public static final String ENABLE_HOSTCHECKLIST_BUTTON = "button_precheck";

    /**
     * Every popup entry plus the precheck button. The list is unmodifiable and shared, so
     * getPopupMenuActionNames() copies it before returning.
     */
    public static final Collection ENABLE_ALL_MENU = Collections.unmodifiableList( Arrays.asList( new Object[] {
        ENABLE_PASSWORD_MENU,
        ENABLE_ALTIP_MENU,
        ENABLE_PKGSELECT_MENU,
        ENABLE_REAUTHENTICATE_MENU,
        ENABLE_STATUS_MENU,
        ENABLE_REPAIRHINT_MENU,
        ENABLE_SHOWLOG_MENU,
        ENABLE_DELETEHOST_MENU,
        ENABLE_HOSTCHECKLIST_BUTTON } ) );

    /**
     * Same entries as ENABLE_ALL_MENU minus the package selection entry and the precheck button.
     */
    public static final Collection ENABLE_ALL_MENU_NOPKG = Collections.unmodifiableList( Arrays.asList( new Object[] {
        ENABLE_PASSWORD_MENU,
        ENABLE_ALTIP_MENU,
        ENABLE_REAUTHENTICATE_MENU,
        ENABLE_STATUS_MENU,
        ENABLE_REPAIRHINT_MENU,
        ENABLE_SHOWLOG_MENU,
        ENABLE_DELETEHOST_MENU } ) );


    /**
     * Create the handler.
     */
    public DeployActionHandler() {
        // Each handler starts with its own empty pass and fail lists and no server.
        passHostList = new ArrayList();
        failHostList = new ArrayList();

        server = null;
    }

    /**
     * Create the handler with client, server and gui.
     */
    public DeployActionHandler( DeployClient client, DeploymentIF server, DeployGUI gui ) {
        // this() runs first and resets server to null, so the assignments below must follow it.
        this();

        this.client = client;
        this.server = server;
        this.gui = gui;
    }

    /**
     * Create the handler.
     */
    public DeployActionHandler( DeployClient client ) {
        // server stays null here until setServer() is called; gui stays null until setGui().
        this();

        this.client = client;
    }

    /**
     * Do whatever action is associated with the individual type of handler.
     *
     * @param hosts - The list of hosts to perform the action on.
     */
    public abstract void performAction( HostStatus[] hosts );

    /**
     * Set the server.
     *
     * @param server - The server reference, the remote interface to the server.
     */
    public void setServer( DeploymentIF server ) {
        this.server = server;
    }

    /**
     * Set the client.
     *
     * @param client - An instance of the client.
     */
    public void setClient( DeployClient client ) {
        this.client = client;
    }

    /**
     * Set the gui.
     *
     * @param gui - An instance of the gui.
     */
    public void setGui( DeployGUI gui ) {
        this.gui = gui;
    }

    /**
     * Get a table model for the action, as some columns are package names, and
     * some columns will not be displayed.
     *
     * @return The table model for the displayed columns.
     */
    public DeployTableModel getTableModel() {
        // client must already be set; a handler made with the no-argument constructor needs
        // setClient() first or this throws NullPointerException.
        return client.getTableModel( columns );
    }

    /**
     * View column i is sized with allColumnWidths[columns[i]], so columns needs at least seven
     * entries and the table at least seven columns. With the default {0,...,6} column 4 gets
     * allColumnWidths[4]; a subclass using {0,1,2,3,4,5,9} gives the package column
     * allColumnWidths[9]. Renderers are fixed by position: status at 0, progress at 4, date at 5.
     */
    public void setupUI( JTable table ) {
        TableColumnModel tcm = table.getColumnModel();
        TableColumn tc;

        // STATUS
        tc = tcm.getColumn( 0 );
        tc.setCellRenderer( new StatusLabelRenderer() );
        tc.setPreferredWidth( DeployTableModel.allColumnWidths[columns[0]] );

        // HOSTNAME
        tc = tcm.getColumn( 1 );
        tc.setPreferredWidth( DeployTableModel.allColumnWidths[columns[1]] );
        // IP
        tc = tcm.getColumn( 2 );
        tc.setPreferredWidth( DeployTableModel.allColumnWidths[columns[2]] );
        // DESCRIPTION
        tc = tcm.getColumn( 3 );
        tc.setPreferredWidth( DeployTableModel.allColumnWidths[columns[3]] );

        // PROGRESS
        tc = tcm.getColumn( 4 );
        tc.setPreferredWidth( DeployTableModel.allColumnWidths[columns[4]] );
        tc.setCellRenderer( new ProgressRenderer() );

        // LAST PERFORMED ACTION
        tc = tcm.getColumn( 5 );
        tc.setPreferredWidth( DeployTableModel.allColumnWidths[columns[5]] );
        tc.setCellRenderer( new DateRenderer() );
        // PACKAGE
        tc = tcm.getColumn( 6 );
        tc.setPreferredWidth( DeployTableModel.allColumnWidths[columns[6]] );
    }

    // ============================================================ 
    // Geters, setters, etc.
    // ============================================================

    /**
     * Getter for getButtonText().
     *
     * @return The value of getButtonText().
     */
    public String getButtonText() {
        return buttonText;
    }

    /**
     * Setter for getButtonText().  Set the value, text of the getButtonText().
     *
     * @param val - The text.
     */
    public void setButtonText( String val ) {
        buttonText = val;
    }

    /**
     * Getter for stopButtonText property.
     *
     * @return The value of stopButtonText property.
     */
    public String getStopButtonText() {
        return stopButtonText;
    }

    /**
     * Set the value, text of the stopButton property.
     *
     * @param val - The text for the stopButton.
     */
    public void setStopButtonText( String val ) {
        stopButtonText = val;
    }

    /**
     * Getter for getFrameText() - get window text for the action frame.
     *
     * @return The value of getFrameText().
     */
    public String getFrameText() {
        String txt = frameText;

        // The simulate suffix is added on each read and never stored, so values given to
        // setFrameText() stay without it.
        if ( DeployClientFactory.getConfig().isSimulate() ) {
            txt = txt + res.getString( "str_simulate_mode" );
        }

        return txt;
    }

    /**
     * Set the window text.  This is the title that appears at the top of the window.
     *
     * @param val - The text.
     */
    public void setFrameText( String val ) {
        frameText = val;
    }

    /**
     * Getter for the help file context.
     *
     * @return The value of helpContext.
     */
    public String getHelpContext() {
        return helpContext;
    }

    /**
     * Set help file context.
     *
     * @param val - The help file context.
     */
    public void setHelpContext( String val ) {
        helpContext = val;
    }

    /**
     * Getter for hint file context.
     *
     * @return The string representing hint context.
     */
    public String getHintContext() {
        return repairHintContext;
    }

    /**
     * Getter for the action name.
     *
     * @return The name of the action.
     */
    public String getActionName() {
        return actionName;
    }

    /**
     * Set the name of the action.
     *
     * @param val - The name of the action.
     */
    public void setActionName( String val ) {
        actionName = val;
    }

    /**
     * Determines if Edit menu is enabled or not
     */
    public boolean isEditEnabled() {
        // Base default; subclasses override this and isChecklistEnabled().
        return true;
    }

    /**
     * Determine if checkList is enabled or not.
     */
    public boolean isChecklistEnabled() {
        return false;
    }

    /**
     * Getter for List of hosts failing for an action.
     *
     * @return A reference to the list of failing the action.
     */
    public ArrayList getFailHostList() {
        // Returns the live list, not a copy; volatile covers only the reference, not the list
        // contents. Later adds and clearPassFailHostList() show through it.
        return failHostList;
    }

    /**
     * Getter for List of hosts passing for an action.
     *
     * @return A reference to the list of pass hosts for the action.
     */
    public ArrayList getPassHostList() {
        return passHostList;
    }

    /**
     * Add to pass host list
     *
     * @param name - The host name string in the list.
     */
    public void addPassHostList( String name ) {
        // Duplicates and null are kept as given; nothing checks the name.
        this.passHostList.add( name );
    }

    /**
     * Add to failHostList
     *
     * @param name - The host name string in the list.
     */
    public void addFailHostList( String name ) {
        this.failHostList.add( name );
    }

    /**
     * Clear list of hosts passing for an action.
     */
    public void clearPassFailHostList() {
        failHostList.clear();
        passHostList.clear();
    }

    /**
     * Set the total hosts count; does nothing by default.
     */
    public void setTotalHosts( int hosts ) {

    }

    /**
     * Returns the HostPopUpMenu item action names
     */
    public Set getPopupMenuActionNames() {
        // A new mutable HashSet per call, so callers and overriding subclasses can add or remove
        // entries without touching the unmodifiable constant.
        HashSet ret = new HashSet(ENABLE_ALL_MENU);
        return ret;
    }

    /**
     * Static fields initialize before any instance exists, so the instance field initializers
     * above can read res although it is declared last. A missing bundle makes class initialization
     * fail.
     */
    static ResourceBundle res = ResourceBundle.getBundle( "com.hp.sanmgr.cs.deploy.gui.resource.DeployActionHandler" );

}
