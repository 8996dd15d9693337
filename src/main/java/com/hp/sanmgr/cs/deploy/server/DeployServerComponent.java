package com.hp.sanmgr.cs.deploy.server;

import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.util.DBParseException;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.messages.DeployMessage;
import com.hp.sanmgr.cs.deploy.common.messages.ErrorMessage;
import com.hp.sanmgr.cs.deploy.common.messages.SystemMessage;
import com.hp.sanmgr.cs.deploy.demo.DemoDeployBuilder;
import com.hp.sanmgr.cs.deploy.manifest.PackageManifest;
import com.hp.sanmgr.cs.deploy.manifest.VirtualManifest;
import com.hp.sanmgr.cs.deploy.record.EnvironmentDatabase;
import com.hp.sanmgr.cs.deploy.record.HistoricRecord;
import com.hp.sanmgr.cs.deploy.server.handlers.DeployBuilder;
import com.hp.sanmgr.cs.deploy.toolkit.DeployToolkit;
import com.hp.sanmgr.cs.harvester.AbstractHarvesterComponent;
import com.hp.sanmgr.cs.harvester.Harvester;
import com.hp.sanmgr.cs.harvester.HarvesterManagementIF;
import com.hp.sanmgr.cs.harvester.messages.FailedHandleMessage;
import com.hp.sanmgr.cs.harvester.modules.BaseDirector;
import com.hp.sanmgr.cs.harvester.modules.Director;
import com.hp.sanmgr.cs.harvester.modules.JCoreMessenger;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.EventServiceBridge;
import com.hp.sanmgr.cs.harvester.services.QueuingService;
import com.hp.sanmgr.cs.harvester.services.SimpleQueuingServiceBridge;
import com.hp.sanmgr.cs.util.ServiceDescriptorUtilities;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The central deploy server component definition and activator for the 
 * CS Deployment system.
 *
 * @see         com.hp.sanmgr.cs.harvester.AbstractHarvesterComponent
 */
public class DeployServerComponent 
    extends     AbstractHarvesterComponent 
{
    /** Component name 
      */
    public static final String NAME                   = "CSDeployServer";
    /** Director key for the deploy server.
      */
    private static final String DEPLOY_SERVER         = "DeployServer";
    /** Deploy builder module name.
      */
    private static final String DEPLOY_BUILDER        = "DeployBuilder";
    /** Logger category for deploy messages.
      */
    private static final String LOGGER_CATEGORY       = "deployment"; 
    /** Logger name for deploy messages.
      */
    private static final String LOGGER_NAME           = "deployment"; 
    /** The logger property configuration file base name (different 
      * from the component's name).
      */
    private static final String LOGGER_PROPERTIES     = "deployserver";
    /** SCP key to "DEFAULT_CONFIG" values.
      */
    private static final String DEFAULT_CONFIG        = "DEFAULT_CONFIG";
    /** SCP key to component contextual "CONFIG_FILE" file name.
      */
    private static final String CONFIG_FILE           = "CONFIG_FILE";
    /** SCP key to "QUEUE" values.
      */
    private static final String QUEUE                 = "QUEUE";
    /** SCP key to "MIN" value.
      */
    private static final String QUEUE_MIN             = "MIN";
    /** SCP key to "MAX" value.
      */
    private static final String QUEUE_MAX             = "MAX";
    /** SCP key to "HISTORY_SIZE" value.
      */
    private static final String QUEUE_HISTORY         = "HISTORY_SIZE";
    /** SCP key to "DEFAULT_NAME" value.
      */
    private static final String QUEUE_NAME            = "DEFAULT_NAME";
    /** SCP key to "TIMEOUT" value.
      */
    private static final String QUEUE_TIMEOUT         = "TIMEOUT";
    /** SCP key to "MANIFEST" values for package and virtual manifest utilities.
      */
    private static final String MANIFEST              = "MANIFEST"; 
    /** SCP key to "XML_PARSER" value for package and virtual manifest utilities.
      */
    private static final String MANIFEST_PARSER       = "XML_PARSER";
    /** SCP key to "DIRECTORY" value for package and virtual manifest utilities.
      */
    private static final String MANIFEST_DIR          = "DIRECTORY";
    /** SCP key to "PACKAGE_EXTENSION" value for package manifest utility.
      */
    private static final String PACKAGE_EXTENSION     = "PACKAGE_EXTENSION";
    /** SCP key to virtual "VIRTUAL_EXTENSION" value for virtual package 
      * manifest utility.
      */
    private static final String VIRTUAL_EXTENSION     = "VIRTUAL_EXTENSION";
    /** SCP key to "ENVIRONMENT_DATABASE" values.
      */
    private static final String DATABASE              = "ENVIRONMENT_DATABASE";
    /** SCP key to "FILE" file value for environment database file.
      */
    private static final String DATABASE_FILE         = "FILE";
    /** SCP key to "TOOLKIT" values.
      */
    private static final String TOOLKIT               = "TOOLKIT";
    /** SCP key to "EXTENSION" file extension value.
      */
    private static final String TOOLKIT_EXT           = "EXTENSION";
    /** SCP key to "DIRECTORY" file directory value.
      */
    private static final String TOOLKIT_DIR           = "DIRECTORY";
    /** SCP key to "HISTORY" values.
      */
    private static final String HISTORY               = "HISTORY";
    /** SCP key to "DIRECTORY" directory value for historic record utility.
      */
    private static final String HISTORY_DIR           = "DIRECTORY";
    /** SCP key to "TIMEOUT" timeout value for historic record writes.
      */
    private static final String HISTORY_TIMEOUT       = "TIMEOUT";
    /** SCP key to "SERVER" values for Deploy Server.
      */
    private static final String SERVER                = "SERVER";
    /** SCP key to "DIRECTORY" directory value for default install packages.
      */
    private static final String SERVER_DEFAULTS       = "DIRECTORY";
    /** SCP key to "TIMEOUT" timeout value for Deploy Server.
      */
    private static final String SERVER_TIMEOUT        = "TIMEOUT";
    /** SCP key to "XML_PARSER" class name value for deploy server utilities.
      */
    private static final String SERVER_XML_PARSER     = "XML_PARSER";
    /** SCP key to "ID_SYSTEM_ON_STARTUP" system identification value 
      * for Deploy Server.
      */
    private static final String SERVER_ID_SYSTEM_ON_STARTUP  
                                                      = "ID_SYSTEM_ON_STARTUP";

    //--[ Component configuration ( Values correspond to SCP file ) ]----------//
    
    /** SCP configuration properties for default configuration file.
      */
    private PropertyDB defaultConfiguration;
    /** SCP configuration properties for deploy server configuration.
      */
    private PropertyDB componentConfig;
    
    /** The package manifest utility over a directory of manifest files. 
      */
    private PackageManifest packageManifest;
    /** The virtual package manifest utility over a directory of virtual
      * manifest files. 
      */
    private VirtualManifest virtualManifest;
    /** Utility for managing historical task progress data records.
      */
    private HistoricRecord  historicalRecord;
    /** Utility for managing individual environment configurations in a 
      * SAN environment.
      */
    private EnvironmentDatabase environmentDatabase;
    /** Deployment toolkit utility that maintains a directory of tool
      * definitions.
      */
    private DeployToolkit deployToolkit;
    /** Deploy server configuration object that maintains configuration 
      * options and their utility objects.
      */
    private ServerConfiguration serverConfig;
    /** A minimum size for the queuing service. 
      */ 
    private int queueMin;
    /** A maximum size for the queuing service.
      */
    private int queueMax;
    /** Size of the queue historical buffer.
      */
    private int queueHistorySize;
    /** A default name for the queue threads. 
      */
    private String defaultQueueThreadName;
    /** A timeout value for the queuing service. 
      */
    private long defaultQueueTimeout;
    /** The deployment server timeout value.
      */
    private long deployServerTimeout;
    /** A boolean flag indicating identification of SAN systems on startup.
      */
    private boolean idSystemOnStartup;
    /** A boolean flag indicating default for identification of SAN systems
      * on startup.
      */
    private boolean idSystemOnStartupDefault;
    
    /** A reference to the component manager.
      */
    private ComponentMgr compMgr;
    
    /** Used in reflection.
      */
    static Class deployPackageClass;
    
    /**
     * Constructs the base component for the deployment server.
     *
    **/
    public DeployServerComponent() 
    {
        super( NAME
             , LOGGER_CATEGORY
             , LOGGER_NAME
             , LOGGER_PROPERTIES
             , "Deployment"
             , 0L
             );    
    }

    //-------------------------------------------------------------------------
    /**
     * Overrides the super-class method to create a simple
     * implementation of the queuing service.
    **/
    protected QueuingService createQueuingService(ComponentMgr componentMgr) 
    {
        // This is the only place compMgr is set. getDeployDirector and createHarvesterManagementIF
        // both read it, so this factory must run before either of them.
        compMgr = componentMgr;
        // The queue settings come from initPreServices and must already be loaded here.
        // defaultQueueTimeout is -1 when the QUEUE section has no TIMEOUT key, because that value
        // is never range-checked.
        return new SimpleQueuingServiceBridge( queueMin, queueMax
                                             , queueHistorySize
                                             , defaultQueueThreadName
                                             , defaultQueueTimeout
                                             );
    }

    //-------------------------------------------------------------------------
    /**
     * Overrides the super-class method to create the deployment director
     * for the deploy builder.
     *
     * @return A map of directors for the component. The map is
     *         of directors accessable via a key.
    **/
    protected Map createDirectors()
    {
        // If building the director throws, the trace is printed and an empty map is returned, so
        // the harvester then has no DeployServer director at all.
        Map directors = new HashMap();
        try {
            Director deployDirector = getDeployDirector();
            directors.put(DEPLOY_SERVER, deployDirector);
        } 
        catch (Exception e) { 
            e.printStackTrace();
        }
        return directors;
    }


    /**
     * Creates a deploy toolkit.
     * 
     * @param configDir A File object pointing to the directory where toolkit
     *                  configuration files are defined.
     * @param extension A String indicating the file extension for the 
     *                  toolkit configuration files.
     * @return A DeployToolkit utility object.
    **/
    private DeployToolkit createDeployToolkit( File configDir
                                             , String extension
                                             )
    {
        return new DeployToolkit( configDir, extension
                                , getConnectionService()
                                , getEventService()
                                , getLoggingService()
                                );
    }

    //-------------------------------------------------------------------------
    /**
     * Creates a new environment database utility object for the
     * deployment server.
     *
     * @param file      A File object referencing the environment database file.
     * @param pass      A String identifying the passphrase used by the database.
     * @return An environment database object.
     *
     * @see com.hp.sanmgr.cs.deploy.record.EnvironmentDatabase
    **/
    protected EnvironmentDatabase createEnvironmentDatabase( File file
                                                          , String pass
                                                          )
    {
        return new EnvironmentDatabase( file, pass
                                      , getEventService()
                                      , getLoggingService()
                                      );
    }

    //-------------------------------------------------------------------------
    /**
     * Overrides the super-class method to create a new thread engine.
     *
     * @param harvesterDirectors A map of directors with desired keys, for the producer.
     *                
     * @see com.hp.sanmgr.cs.harvester.Harvester
    **/
    protected Harvester createHarvester(Map harvesterDirectors) 
    {
        // The harvester gets its own event service wrapping the connection service. It is separate
        // from getEventService, which the utilities use.
        EventService harvEventService 
            = new DeployHarvesterEventService(this, getConnectionService());
        return new Harvester( getQueuingService(), getLoggingService()
                            , harvEventService, harvesterDirectors
                            );
    }

    /**
     * Overrides the super-class method to create a deployment server 
     * implementation object.
     * <p>
     * The <i>aHarvester</i> argument is the harvester of created
     * message handle processors. This harvester is created with directors
     * for handling messages. See the definition of {@link Harvester}
     * for details.
     *
     * @param aHarvester the harvester in use for the implementation
     *                   of a <tt>DeployServer</tt> interface.
     * @return An implementation of DeployServer.
     *
     * @exception RemoteException 
     *                Thrown on RMI communication failures or remote exceptions.
     *
     * @see com.hp.sanmgr.cs.harvester.AbstractHarvesterComponent
    **/
    protected HarvesterManagementIF createHarvesterManagementIF(Harvester aHarvester) 
        throws RemoteException 
    {
        // This needs compMgr from createQueuingService and the utilities from initPostServices.
        // Any of them still null here is passed on as null.
        return new DeployServer( aHarvester, deployServerTimeout, deployToolkit
                               , packageManifest, virtualManifest
                               , historicalRecord
                               , environmentDatabase
                               , serverConfig
                               , getLoggingService()
                               , getConnectionService()
                               , getEventService()
                               , ServiceDescriptorUtilities.getServiceDescriptor(compMgr)
                               );

    }

    //-------------------------------------------------------------------------
    /**
     * Creates the historic record.
     *
     * @param recordDir A File object specifying the location of the historic
     * 					record directory where historic records will read and 
     * 					written.
     * @param timeout   A timeout value for flushing changes to disk, in milliseconds.
    **/
    protected HistoricRecord createHistoricRecord( File recordDir
                                                 , long timeout 
                                                 )
    {
        return new HistoricRecord(recordDir, timeout, getLoggingService());
    }

    /**
     * Creates a PackageManifest. A PackageManifest is a manifest
     * of DeployPackages stored on a file system.
     *
     *
     * @param xmlParserClass The class name for an XML parser that can read and write 
     * 					XML from file streams.
     * @param manifestDir A File object specifying the location of the base directory
     * 					where the manifest will reside.
     * @param fileExtension A string specifying the file extension of the persistent manifest
     * 					files to be saved.  Used for loading all manifest files stored in the
     * 					manifestDir into the manifest.
     * @return A PackageManifest object.
     *
     */
    protected PackageManifest createPackageManifest(
    		String xmlParserClass,
    		File manifestDir,
    		String fileExtension)
    {
        // The DeployPackage class is resolved by name on the first call and cached in the static
        // field, so later calls skip the lookup. If the class is absent, classForName throws
        // NoClassDefFoundError instead of a checked exception.
        return new PackageManifest(
        getLoggingService(),
        xmlParserClass,
        (deployPackageClass == null) ?
            (deployPackageClass = classForName("com.hp.sanmgr.cs.deploy.common.DeployPackage"))
			: deployPackageClass,
        manifestDir, 
        fileExtension
	    );
    }

    /**
     * Returns a virtual manifest to implementing classes for Virtual Packages.
     *
     * @param xmlParserClass The class name for an XML parser that can read and write
     *                  XML from file streams.
     * @param manifestDir A File object specifying the location of the base directory
     *                  where the manifest will reside.
     * @param fileExtension A string specifying the file extension of the persistent manifest
     *                  files to be saved.  Used for loading all manifest files stored in the
     *                  manifestDir into the manifest.
     * @return A VirtualManifest object.
     *
     */
    protected VirtualManifest createVirtualManifest(
            String xmlParserClass,
            File manifestDir,
            String fileExtension)
    {
        // Unlike the package manifest, the virtual manifest is given no element class.
        return new VirtualManifest(
            getLoggingService(),
            xmlParserClass,
            manifestDir,
            fileExtension
		);
    }
    
    //-------------------------------------------------------------------------
    /**
     * Creates the director holding the deploy builder (the demo builder
     * in demo mode) and the JCore messenger.
    **/
    private Director getDeployDirector() 
    {
        Collection allModules = new ArrayList();
        // The demo and real builders take the same arguments. Only the demo path also switches
        // DeployServer into demo mode, and that is done through a static call.
        if (ServiceDescriptorUtilities.inDemoMode(compMgr)) {
            System.out.println("Loading up Demo mode Builder...");
            DemoDeployBuilder builder = new DemoDeployBuilder(serverConfig, 
                ServiceDescriptorUtilities.getServiceDescriptor(compMgr), 
                getConnectionService(), getEventService(), getLoggingService(), 
                deployToolkit, historicalRecord, packageManifest, environmentDatabase,
                getServerUniqueId());
            DeployServer.setDemoOn();
            allModules.add( builder );
        } else {
            DeployBuilder builder = new DeployBuilder(serverConfig, 
                ServiceDescriptorUtilities.getServiceDescriptor(compMgr), 
                getConnectionService(), getEventService(), getLoggingService(), 
                deployToolkit, historicalRecord, packageManifest, environmentDatabase,
                getServerUniqueId());
            allModules.add( builder );
        }

        // The messenger shares the "Deployment" name with the harvester event service and the
        // super constructor, and is added after the builder in the same director.
        final long receiverMask = -4503599627370496L;
        JCoreMessenger messenger 
            = new JCoreMessenger( getComponentManager(), "Deployment"
                                , receiverMask, getLoggingService() 
                                );        
        allModules.add( messenger );        
        return new BaseDirector( allModules );
    }

    /**
     * Returns a direct instance of the deployment server.
     *
     * @return An instance of a deploy server implementation.
    **/
    public DeployServer getDeployServer()
    {
        // The cast holds because createHarvesterManagementIF always builds a DeployServer.
        return (DeployServer) getInterface();
    }

    //*********************************************************************//
    /*------------------------ INITIALIZATION METHODS ---------------------*/
    //*********************************************************************//
    protected void initPreServices()
    {
        //----- Component specific configuration -----//
        initPreServicesDefaultConfiguration();
        // --- intialize Queue attributes
        queueMin = componentConfig.getInteger(QUEUE, QUEUE_MIN, -1);
        // The -1 default makes a missing key fail the same way as a negative value. Zero is
        // accepted.
        if( queueMin < 0) {
            System.err.println("Invalid deploy server minimum queue size.");
            throw new RuntimeException("Invalid deploy server configuration");
        }
        queueMax = componentConfig.getInteger(QUEUE, QUEUE_MAX, -1);
        if( queueMax < 0) {
            System.err.println("Invalid deploy server maximum queue size.");
            throw new RuntimeException("Invalid deploy server configuration");
        }

        // The history size is read with the same -1 default for a missing key.
        queueHistorySize = componentConfig.getInteger(QUEUE, QUEUE_HISTORY, -1);
        if( queueHistorySize < 0) {
            System.err.println("Invalid deploy server queue historical buffer size.");
            throw new RuntimeException("Invalid deploy server configuration");
        }

        // No default is given, so null means the QUEUE section lacks DEFAULT_NAME.
        defaultQueueThreadName = componentConfig.getString(QUEUE, QUEUE_NAME);
        if( defaultQueueThreadName == null) {
            System.err.println("Invalid deploy server default thread name.");
            throw new RuntimeException("Invalid deploy server configuration");
        }

        // A missing TIMEOUT is not rejected and leaves -1.
        defaultQueueTimeout = componentConfig.getLong(QUEUE, QUEUE_TIMEOUT, -1L);
     }

    /**
     * Attempts to load the default configuration of this server component
     * from a defined subkey in the component's SCP configuration information.
     * Internal defaults are used if unavailable or are otherwise inaccessible.
     * A new configuration file is produced from the defaults if a corresponding
     * configuration file does not exist.
    **/
    private void initPreServicesDefaultConfiguration()
    {
        // The SCP file must carry a DEFAULT_CONFIG subkey, because it is the only source for
        // rebuilding the configuration file.
        defaultConfiguration = getComponentInfo().getSubkeyDB(DEFAULT_CONFIG);

        if( defaultConfiguration == null ) {
            System.err.println( "Default deploy server configuration not " +
                                "available. Deploy server initialization failed."
                              );
            throw new RuntimeException("Invalid deploy server SCP file.");
        }

        // A null section reads CONFIG_FILE from the top level of the component's SCP entry. A
        // relative name resolves against the process working directory.
        String configFilename = getComponentInfo().getString(null, CONFIG_FILE);
        if(configFilename == null) {
            System.err.println( "Configuration file name does not exist." +
                                "Deploy server initialization failed."
                              );
            throw new RuntimeException("Invalid deploy server SCP file.");
        }

        // Read configuration file
        File configFile = new File(configFilename);
        boolean configAvailable = false;
        // A missing file, a parse error or an I/O error all leave configAvailable false. Any of
        // these falls through to rebuilding the configuration from the defaults.
        if(configFile.exists()) {
            try {
                componentConfig = new PropertyDB(configFile);
                configAvailable = true;
            }
            catch( DBParseException exception ) {
                System.err.println( "Parsing error while reading deploy " +
                                    "server configuration file. Using default " +
                                    "configuration."
                                  );
            }
            catch( IOException exception ) {
                System.err.println( "I/O error while reading deploy server " +
                                    "configuration file. Using default " +
                                    "configuration."
                                  );
            }
        }

        // Handle building and writing configuration file
        if(!configAvailable) {
            try {
                // The copy is built from DEFAULT_CONFIG, then stored under CONFIG_FILE. This
                // replaces an unreadable file with the defaults rather than keeping it.
                componentConfig = new PropertyDB(defaultConfiguration);
                componentConfig.setFilename(configFilename);
                componentConfig.store(configFile, true);
            }
            catch( IOException exception ) {
                System.err.println( "I/O error while writing deploy server " +
                                    "configuration file."
                                  );
                throw new RuntimeException( "Failed to write deploy server " +
                                            "configuration."
                                          , exception
                                          );
            }
        }
        // The default for identifying systems on startup is true only when the configuration was
        // just rebuilt from DEFAULT_CONFIG, because the file was missing or could not be read. A
        // readable existing file gives false unless its SERVER section says otherwise.
        // initPostServicesDeployServer uses this value as the fallback for ID_SYSTEM_ON_STARTUP.
        idSystemOnStartupDefault = !configAvailable;
    }

    /**
     * Once the server is enabled,
     * this method initilizes the server -- sets it up for identifying
     * the SAN systems.
     * 
    **/
    protected void initPostEnable()
    {
        // idSystemOnStartup is set only in initPostServicesDeployServer. It stays false if that
        // has not run.
        if (idSystemOnStartup) {
            initPostEnableSystemIdentification();
        }
    }
    /**
     * Post-enable method that triggers identification of all SAN systems
     * that exist in the environment database.
     * 
    **/
    protected void initPostEnableSystemIdentification()
    {
        // One "Identify system" message is sent per system in the environment database, one after
        // another through the DeployServer. An empty database sends nothing.
        Iterator iteration = environmentDatabase.getSystems().iterator();
        while (iteration.hasNext()) {
            SystemEnvironment system = (SystemEnvironment)iteration.next();
            SystemMessage message = 
                new SystemMessage(
                    4503599627370496L, 
                    "Identify system", 
                    system);
            // This relies on getInterface returning the DeployServer built by
            // createHarvesterManagementIF.
            getDeployServer().handle(message);
        }
    }
    
    protected void initPostServices()
    {
        // Every utility built below is passed by field into the director's builder and into the
        // DeployServer. All five must exist before createDirectors and createHarvesterManagementIF
        // run. In the shown code none of the five reads another, so their order here carries no
        // dependency.
        initPostServicesManifest();
        initPostServicesDeployServer();
        initPostServicesDeployToolkit();
        initPostServicesEnvironmentDatabase();
        initPostServicesHistoricRecord();
    }

    /**
     * Initializes the deploy server and server configuration object.
     *
    **/
    protected void initPostServicesDeployServer()
    {
        // Get configured attributes
        idSystemOnStartup = componentConfig.getBoolean(SERVER, SERVER_ID_SYSTEM_ON_STARTUP, idSystemOnStartupDefault);
        // A missing TIMEOUT leaves -1, which is passed to the DeployServer unchecked.
        deployServerTimeout = componentConfig.getLong(SERVER, SERVER_TIMEOUT, -1L);

        // --- initialize server configuration object
        String defaultXmlParserClass
                   = componentConfig.getString(SERVER, SERVER_XML_PARSER);
        // The parser class and the default package directory are both required. Missing either one
        // aborts initialization.
        if(defaultXmlParserClass == null) {
            getLoggingService()
                .log( 3
                    , "No XML parser class defined for deploy server " +
                      "component utilities."
                    );
            throw new RuntimeException("No XML parser class defined");
        }

        String defaultPackageName = componentConfig.getString(SERVER, SERVER_DEFAULTS);
        if(defaultPackageName == null) {
            getLoggingService()
                .log( 3
                    , "No default installation package directory specified."
                    );
            throw new RuntimeException("No default install package directory defined");
        }
     
        File packageDefaultDir = new File(defaultPackageName);
        // Failing to create the directory is only logged. ServerConfiguration still receives the
        // File and may find no directory behind it.
        if(!packageDefaultDir.exists()) {
            getLoggingService()
                .log( 4
                    , "No default install package  directory '"
                    + packageDefaultDir.getAbsolutePath()
                    + "'. Attempting to create directory."
                    );
            if(!packageDefaultDir.mkdirs()) {
                getLoggingService()
                    .log( 3
                        , "Failed to create default install package directory '"
                        + packageDefaultDir.getAbsolutePath() + "'."
                        );
            }
        }

        serverConfig
            = new ServerConfiguration(
                  getEventService(), getLoggingService(), packageDefaultDir
                , defaultXmlParserClass, componentConfig
                );        
    }
        
    /**
     * Initializes the deploy toolkit utility.
     *
    **/
    private void initPostServicesDeployToolkit()
    {
        // Read defined configuration values
        String extension = componentConfig.getString(TOOLKIT, TOOLKIT_EXT);
        if(extension == null) {
            getLoggingService()
                .log( 3
                    , "No toolkit file extension specified."
                    );
            throw new RuntimeException("No toolkit file extension defined");
        }

        String dirName = componentConfig.getString(TOOLKIT, TOOLKIT_DIR);
        if(dirName == null) {
            getLoggingService()
                .log( 3
                    , "No tookit directory specified for deploy toolkit "
                    + "utility."
                    );
            throw new RuntimeException("No toolkit directory defined");
        }

        // Resolve required directories / files (create when required)
        File toolkitDir = new File(dirName);
        // As with the other directories, a failed mkdirs is logged and initialization continues
        // with the missing directory.
        if(!toolkitDir.exists()) {
            getLoggingService()
                .log( 4
                    , "No toolkit directory '" + toolkitDir.getAbsolutePath()
                    + "'. Attempting" + " to create directory."
                    );
            if(!toolkitDir.mkdirs()) {
                getLoggingService()
                    .log( 3
                        , "Failed to create toolkit directory '"
                        + toolkitDir.getAbsolutePath() + "'."
                        );
            }
        }
        
        deployToolkit = createDeployToolkit(toolkitDir, extension);
        getLoggingService()
            .log( 5
                , "Deploy toolkit initialized. Tool kit definition files in "
                + "directory '" + toolkitDir.getAbsolutePath() + "', with file "
                + "extension '" + extension + "'."
                );
    }
    
    /**
     * Initializes the environment definition file system database utility.
     *
     * <p>
     * The database password is hard coded in this implementation.
     *
    **/
    private void initPostServicesEnvironmentDatabase()
    {
        // The security string -- hard codes ...
        String password = "<ENVIRONMENT_DATABASE_PASSWORD>";

        // Read defined configuration values
        String databaseFilename = componentConfig.getString(DATABASE, DATABASE_FILE);
        if(databaseFilename == null) {
            getLoggingService()
                .log( 3
                    , "No environment database file specified."
                    );
            throw new RuntimeException("No environment database file defined");
        }

        // The passphrase is handed unchanged to the environment database together with this file.
        // A relative name resolves against the working directory.
        File databaseFile = new File(databaseFilename);
        environmentDatabase = createEnvironmentDatabase(databaseFile, password);
        getLoggingService()
            .log( 5
                , "Environment database initialized. "
                + "Using file '" + databaseFile.getAbsolutePath() + "'."
                );       
    }

    /**
     * Initializes the historical record utility.
     *
    **/
    private void initPostServicesHistoricRecord()
    {
        // The timeout is read as an int and widened to long. Without a configured value it is
        // 60000 ms, that is 60 seconds between flushes to disk.
        long timeout = componentConfig.getInteger(HISTORY, HISTORY_TIMEOUT, 60000);
        String dirName = componentConfig.getString(HISTORY, HISTORY_DIR);
        if(dirName == null) {
            getLoggingService()
                .log( 3
                    , "No historic record directory specified."
                    );
            throw new RuntimeException("No historic record directory defined");
        }
        
        File directory = new File(dirName);
        // A failed mkdirs is only logged. The historic record is still created over the missing
        // directory.
        if(!directory.exists()) {
            getLoggingService()
                .log( 4
                    , "No historic record directory '" + directory.getAbsolutePath()
                    + "'. Attempting to create directory."
                    );
            if(!directory.mkdirs()) {
                getLoggingService()
                    .log( 3
                        , "Failed to create historic record directory '"
                        + directory.getAbsolutePath() + "'."
                        );
            }
        }
        
        historicalRecord = createHistoricRecord(directory, timeout);
        getLoggingService()
            .log( 5
                , "Historical record initialized. " + "Using directory '"
                + directory.getAbsolutePath() + "', and write time period of '"
                + timeout + "' milliseconds."
                );
    }


    /**
     * Initializes the package and virtual package manifests, which share
     * initialization parameters.
     *
    **/
    private void initPostServicesManifest()
    {
        // Read defined configuration values
		String xmlParserClass = componentConfig.getString(
			MANIFEST,
			MANIFEST_PARSER);
        if(xmlParserClass == null) {
            getLoggingService()
                .log( 3
                    , "No XML parser class defined for manifest utilities."
                    );
            throw new RuntimeException("No XML parser class defined");
        }
        // Read defined configuration values
        String manifestDirName = componentConfig.getString(MANIFEST, MANIFEST_DIR);
        if(manifestDirName == null) {
            getLoggingService()
                .log( 3
                    , "No manifest directory specified for package manifest"
                    +" and virtual package manifest utilities."
                    );
            throw new RuntimeException("No manifest directory defined");
        }

        // Resolve required directories / files (create when required)
        File manifestDir = new File(manifestDirName);
        // A failed mkdirs is only logged. Both manifests are still created over this directory.
        if(!manifestDir.exists()) {
            getLoggingService()
                .log( 4
                    , "No manifest directory '" + manifestDir.getAbsolutePath()
                    + "'. Attempting" + " to create directory."
                    );
            if( !manifestDir.mkdirs()) {
                getLoggingService()
                    .log( 3
                        , "Failed to create manifest directory '"
                        + manifestDir.getAbsolutePath() + "'."
                        );
            }
        }
        
      	// Both manifests share one parser class and one directory. The two extensions are what
      	// tell their files apart, so both are required.
      	String pkgExt = componentConfig.getString(
			MANIFEST,
			PACKAGE_EXTENSION);
		if(pkgExt == null) {
            getLoggingService()
                .log( 3
                    , "No package manifest file extension specified."
                    );
            throw new RuntimeException("No package manifest file extension");
        }

		String vpkExt = componentConfig.getString(
            MANIFEST,
            VIRTUAL_EXTENSION);
        if(vpkExt == null) {
            getLoggingService()
                .log( 3
                    , "No virtual package manifest"
                    +"file extension specified."
                    );
            throw new RuntimeException("No virtual package manifest file extension");
        }
        
        // The package manifest is created before the virtual manifest, but neither is passed to
        // the other.
        packageManifest = createPackageManifest(
        xmlParserClass, manifestDir, pkgExt);
		getLoggingService()
			.log( 5
				, "Package manifest initialized. "
				+ "Using XML parser '" + xmlParserClass
				+ "' and directory '"
				+ manifestDir.getAbsolutePath()
				+ "' with filename "
                + "extension '" + pkgExt + "'."
				);
        
        virtualManifest = createVirtualManifest(
            xmlParserClass, manifestDir, vpkExt);
        getLoggingService()
            .log( 5
				, "Virtual manifest initialized. "
				+ "Using XML parser '" + xmlParserClass
				+ "' and directory '"
				+ manifestDir.getAbsolutePath()
				+ "' with filename "
                + "extension '" + vpkExt + "'."
				);
    }

    public void shutdown()
    {
        // This assumes initPostServices completed, because both utilities are used without a null
        // check. Both are flushed before the super-class shuts the services down.
        environmentDatabase.flush();
        historicalRecord.flush();
        super.shutdown();
    }

	/**
	 * Used in reflection.  Used to eliminate the need for redundant
	 * try/catch blocks.
	 */
	static Class classForName(String className) {
	// This turns the checked ClassNotFoundException into an Error, so callers in field
	// initializers and expressions need no try/catch. Only the message of the original exception
	// is kept.
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e) { 
	    throw new NoClassDefFoundError(e.getMessage());
	}
	}


	
    // Inner class DeployHarvesterEventService
    //-------------------------------------------------------------------------
    /**
     * An event bridge to the connection service.
    **/
    private static class DeployHarvesterEventService
        extends EventServiceBridge 
    {
        private final DeployServerComponent outer;

        public DeployHarvesterEventService( DeployServerComponent outer
                                          , ConnectionService cService
                                          ) 
        {
            // The bridge uses the same "Deployment" name as the component and its messenger.
            super( cService, "Deployment", 0L);
            this.outer = outer;
        }

        // A FailedHandleMessage wrapping a deploy message is replaced by an
        // ErrorMessage that carries the original deploy message.
        public void sendMessage(Object message) {
            // Only failures of a DeployMessage are rewritten. Other FailedHandleMessages and all
            // other messages are forwarded unchanged.
            if(message instanceof FailedHandleMessage) {
                FailedHandleMessage failureMessage = (FailedHandleMessage) message;
                if(failureMessage.getFailedMessage() instanceof DeployMessage) {
                    DeployMessage sourceMessage 
                        = (DeployMessage) failureMessage.getFailedMessage();
                    // The ErrorMessage carries the original deploy message, not the failure
                    // wrapper.
                    message = new ErrorMessage( 1L
                                               , "Failed to handle message"
                                               , sourceMessage
                                               );
                }
            }
            super.sendMessage(message);
        }
    }
    //-------------------------------------------------------------------------
}
