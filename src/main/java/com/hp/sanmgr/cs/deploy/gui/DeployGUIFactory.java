package com.hp.sanmgr.cs.deploy.gui;

import com.hp.jcore.framework.ClientComponentMgr;
import com.hp.jcore.framework.ClientFramework;
import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.ProfileDictionary;
import com.hp.phluid.Resource;
import com.hp.phluid.widget.I18nOptionPane;
import com.hp.sanmgr.cs.deploy.server.DeploymentIF;
import com.hp.sanmgr.cs.deploy.ui.DeployClientConfig;
import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.deploy.ui.RepairHint;
import com.hp.sanmgr.cs.help.HelpFileLoaderComponent;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Contains factory methods to create deploy server instances, determine
 * action handlers, etc.
 */
public class DeployGUIFactory {
    /** Bundle for language string lookups. */
    public final static Resource res = new Resource("com.hp.sanmgr.cs.deploy.gui.resource.DeployGUIFactory");

    // Only one instance of the deploy, remove and update gui should be running for
    // now as the client wouldn't know how to handle multiple instances
    // so this static instance facilitates an easy way to maintain only one instance.
    private static DeployGUI guiInstance = null;

    /** Let it be global static so if multiple DeployServerSim is called
     * it won't keep on create mutiple new one.
     */
    private static DeployServerSim simServer = null;

    /**
     * Create an action handler based on a command string.  Will accept "install",
     * "remove", "update" or "properties" and return an action class for the associated action.
     *
     * @param cmd - The name of the action.
     * @return Instance of the action handler for the action.
     */
    public static DeployActionHandler getActionHandler( String cmd ) {
        DeployActionHandler handler = null;
        LoggerIF log = DeployClientFactory.getLog();

        // cmd must not be null. Matching is exact and case-sensitive; any other name is logged and
        // null is returned, so callers must check the result.
        if ( cmd.equals( "install" ) ) {
            handler = new InstallActionHandler();
        } else if ( cmd.equals( "remove" ) ) {
            handler = new UninstallActionHandler();
        } else if ( cmd.equals( "update" ) ) {
            handler = new UpdateActionHandler();
        } else if ( cmd.equals( "properties" ) ) {
            handler = new PropertiesActionHandler();
        }

        if ( handler == null ) {
            log.always( "Unknown action requested in DeployGUIFactory.getActionHandler: " + cmd );
        }

        return handler;
    }

    /**
     * Returns instance of DeployGUI with specific action requested.
     *
     * @param cmd - The action to perform.
     * @param cmgr - The component manager.
     * @return Instance of DeployGUI for the requested action.
     */
    public static DeployGUI getDeployGUIInstance( String cmd, ClientComponentMgr cmgr ) {
        // Null or empty cmd returns null and creates nothing.
        if ( ( cmd == null ) || ( cmd.length() == 0 ) ) {
            return null;
        }

        // Only the first successful call creates the GUI; later calls return that same instance,
        // and their cmd and cmgr are ignored until removeDeployGUIInstance() clears it. A null
        // cmgr selects the constructor without a component manager.
        if ( guiInstance == null ) {
            if ( cmgr != null ) {
                guiInstance = new DeployGUI( cmd, cmgr );
            } else {
                guiInstance = new DeployGUI( cmd );
            }
        }

        return guiInstance;
    }

    public static void removeDeployGUIInstance( String cmd ) {
        if ( ( cmd == null ) || ( cmd.length() == 0 ) ) {
            return;
        }

        // cmd is only checked for being non-empty; any such value drops the shared instance, so
        // the next getDeployGUIInstance() builds a new one.
        guiInstance = null;
    }

    /**
     * Get an interface to the server.  If any issue with server connection, this will be null.
     *
     * @param cmgr - The active component manager.
     * @return An interface that connects to the actual or simulated server.
     */
    public static DeploymentIF getServer( ClientComponentMgr cmgr ) {
        boolean initSuccess = true;
        String initFailDetails = res.getString( "str_error_details" ) + "\n";
        boolean initingServer = true;
        DeploymentIF server = null;
        LoggerIF log = DeployClientFactory.getLog();
        DeployClientConfig config = DeployClientFactory.getConfig();
        boolean simulate = config.isSimulate();
        boolean remoteServer = config.isRemoteServer();

        // Simulate mode reuses one DeployServerSim across all calls; the other paths look up or
        // build a server on every call.
        if ( simulate ) {
            // simulate mode
            if ( simServer == null ) {
                simServer = new DeployServerSim( cmgr );
            }

            server = simServer;
        } else {
            if ( server != null ) {
                return server;
            }

            try {
                if ( remoteServer ) {
                    initingServer = true;

                    if ( initingServer ) {
                        if ( cmgr != null ) {
                            // A component manager is required for the remote lookup; without one,
                            // or when the lookup yields null, the failure is logged and null is
                            // returned.
                            server = (DeploymentIF) cmgr.getServerInterface( "CSDeployServer" );

                            if ( server == null ) {
                                log.medium( res.getString( "error_no_component_mgr" ) );
                                initSuccess = false;
                                initFailDetails = initFailDetails + res.getString( "error_no_deployserverif" );
                                initingServer = false;
                            } else {
                                initingServer = false;
                            }
                        } else {
                            log.medium( res.getString( "error_no_component_mgr" ) );
                            initSuccess = false;
                            initFailDetails = initFailDetails + "\n" + res.getString( "error_no_component_mgr" );
                            initingServer = false;
                        }
                    }
                } else {
                    // local server
                    server = new DeployServerSim( cmgr );
                }
            }

            // catch any exception if something goes wrong with
            // the connection to the server
            catch ( Exception re ) {
                // Any exception during setup is logged and null is returned at once.
                log.medium( res.getString( "error_in" ) + "DeployClientFactory.getServer", re );
                initSuccess = false;
                initFailDetails = initFailDetails + "\n" + res.getString( "error_in" ) + "DeployClientFactory.getServer";
                return null;
            }
        }

        // Callers see only a null server; the details go to the log.
        if ( !initSuccess ) {
            log.medium( initFailDetails );
        }

        return server;
    }

    /**
     * Get an instance of the component manager.
     *
     * @param args - Array containing Server host's name and optionally the service name.
     * @return Reference to the component manager.
     */
    public static ClientComponentMgr getLocalComponentMgr( String args[] ) {
        LoggerIF log = DeployClientFactory.getLog();

        DeployClientConfig config = DeployClientFactory.getConfig();
        String system = "";
        String service = res.getString( "str_ovsam_service_name" );
        String errorMsg = "";
        boolean remoteServer = config.isRemoteServer();
        boolean loginGood = false;
        ClientFramework connection = null;
        ClientComponentMgr cmgr = null;

        try {
            // args[0] is the server host, defaulting to the local host name; args[1] is the
            // service, defaulting to the bundle value. Both are trimmed. A null args array counts
            // as an empty one.
            if ( args != null && args.length >= 1 ) {
                system = args[0].trim();
            } else {
                system = JCoreFramework.getLocalHostName();
            }

            if ( args != null && args.length >= 2 ) {
                service = args[1].trim();
            }

            ServiceDescriptor target = new ServiceDescriptor();
            target.setStringValue( "SERVER_HOST", system );
            target.setStringValue( "SERVICE_NAME", service );

            ProfileDictionary profile = new ProfileDictionary();    // for JCore clnt
            profile.setStringValue( "NO_UPDATE", "true" );
            profile.setStringValue( "COMPONENT_DB", "./config/verifyComponents.prp" );

            connection = new ClientFramework( profile, target );

            if ( connection == null ) {
                errorMsg = "\n";
                errorMsg += res.getString( "error_failed_connect" );
                errorMsg += "\"" + system + "\"::\"" + service + "\"\n";
                errorMsg += res.getString( "error_framework_is_null" );
                log.always( errorMsg );
                loginGood = false;
            }

            // Blocks until logon finishes. Zero means success; any other rc is turned into text by
            // getLoginResultMsg() and cmgr stays null.
            int rc = connection.waitForLogon();

            if ( rc != 0 ) {
                errorMsg = "\n";
                errorMsg += res.getString( "error_failed_login" ) + " ";
                errorMsg += ClientFramework.getLoginResultMsg( rc );
                log.always( errorMsg );
                loginGood = false;
            } else {
                loginGood = true;
                cmgr = connection.getComponentMgr();
            }

            // catch all for any weird stuff
        } catch ( Exception t ) {
            log.always( t, res.getString( "error_in_get_componentmgr" ) );
            loginGood = false;
        }

        if ( remoteServer && loginGood ) {
            return cmgr;
        }

        // Null whenever logon failed or an exception was caught, whether or not the server is
        // remote.
        return cmgr;
    }

    /**
     * Display a help dialog.
     *
     * @param helpContext - The help system context; the index is shown if it is null or empty.
     * @param parent - The Component that will be activated.
     */
    @SuppressWarnings("deprecation")
	public static void displayHelpDialog( String helpContext, Window parent ) {
        String jarFile;
        // get help component
        HelpFileLoaderComponent helpLoader = HelpFileLoaderComponent.getHelpComponentInterface();
        Resource helpres = new Resource( "com.hp.sanmgr.cs.deploy.gui.resource.HelpFileLoader" );
        // The same jar name is used for window activation and for the context lookup.
        jarFile = helpres.getString( "^framework_jar_file_name" );

        if ( ( helpContext == null ) || ( helpContext.length() == 0 ) ) {
            helpContext = RepairHint.HINT_INDEX; // load the default panel if no context is provided
        }

        // With no help component nothing is shown, not even an error.
        if ( helpLoader != null ) {
            helpLoader.setActivationWindow( parent, jarFile );

            // A context the help system cannot show produces an error dialog naming that context.
            boolean result = helpLoader.showContext( jarFile, helpContext );

            if ( !result ) {
                Object msg =
                    MessageFormat.format(
                        helpres.getString( "error_no_help_context" ), helpContext );
                I18nOptionPane.showMessageDialog( parent, msg,
                    helpres.getString( "title_error_no_help" ),
                    JOptionPane.ERROR_MESSAGE );
            }
        }
    } // end of displayHelpDialog
}
