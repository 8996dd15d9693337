package com.hp.sanmgr.cs.deploy.toolkit;

import com.hp.jcore.util.DBParseException;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Concrete implementation of the toolkit for deployment tools. It read 
 * in definition files and uses them to compose {@link Tool} instances. 
 * Definition files must be properties db files of with a custom file name
 * extension.
 * 
 * @see com.hp.sanmgr.cs.deploy.toolkit.Tool
 * 
 */
public class DeployToolkit 
{
    /**
     * Directory scanned on every readDefinitions call; fixed at construction.
     */
    private   File                   directory;
    private   DefinitionFileFilter   filter;
    private   Collection             toolDefinitions;
    private   ConnectionService      connectionService;
    private   EventService           eventService;
    private   LoggingService         loggingService;
    
    private   static final String    DEFINITION_CLASSNAME = "CLASSNAME";
    private   static final String    DEFINITION_CONFIG    = "CONFIG";
    private   static final String    DEFINITION_NAME      = "NAME";
    private   static final String    DEFINITION_OS        = "OS";
    private   static final String    DEFINITION_PRIORITY  = "PRIORITY";
    private   static final String    DEFINITION_TIMEOUT   = "TIMEOUT";
    private   static final String    OS_ID                = "ID";
    private   static final String    OS_PLATFORM          = "PLATFORM";
    private   static final String    OS_VERSION           = "VERSION";
    
    /**
     * Default initialization with a configuration directory and the 
     * extension for tool defintion files.
     * <p>
     * Additionally, this constructor takes instances of the services
     * the toolkit itself and all {@link Tool} implementations can use.
     * </p>
     * 
     * @param configDirectory   toolkit config directory with tool definitions
     * @param defExtension      filename-extension for tool definitions
     * @param connectionService service for retrieving connections
     * @param eventService      service for managing events
     * @param loggingService    service for writing log messages
     */
    public DeployToolkit(File configDirectory, String defExtension, ConnectionService connectionService,
                         EventService eventService, LoggingService loggingService) 
    {
        if (configDirectory == null) 
            throw new IllegalArgumentException("Invalid config directory");
        
        if (defExtension == null)  
            throw new IllegalArgumentException("Invalid extension name");

        if (connectionService == null)
            throw new IllegalArgumentException("Invalid connection service");
        
        if (eventService == null)
            throw new IllegalArgumentException("Invalid event service");

        if (loggingService == null)
            throw new IllegalArgumentException("Invalid logging service");

        this.connectionService     = connectionService;
        this.eventService    = eventService;
        this.loggingService  = loggingService;
        
        directory = configDirectory;
        filter    = new DefinitionFileFilter(defExtension);
        
        // This list is also the lock that getToolBundle and readDefinitions hold. It must exist
        // before readDefinitions runs and must never be reassigned, or the two methods would lock
        // different objects.
        toolDefinitions = new LinkedList();
        
        // Definitions load during construction, so a new toolkit is ready at once. Files that fail
        // to parse are logged and skipped, never thrown to the caller.
        readDefinitions();
    }
    
    /**
     * Returns a list of {@link Tool} instances that support the 
     * operating system given in the passed description. The list is 
     * sorted in descending order of priority values.  
     * 
     * @param description   contains definiton of the operating system
     * @return a list of {@link Tool} instances
     */
    public List getToolBundle(ToolDescription description) 
    {
        loggingService.log(5, 
                             "Request for tool with description: " + description);
        List toolBundle;
        
        // Holding the lock stops a concurrent readDefinitions from clearing the list while it is
        // iterated here.
        synchronized(toolDefinitions)
        {
            // The list holds Tool instances, not definitions, so the reverse sort below uses the
            // tools' own compareTo. Every call builds fresh tool instances.
            toolBundle = new ArrayList();
            
            loggingService.log(5, toolDefinitions.size() + " tool " +
                                                         " defintions currently loaded.");
            for (Iterator iteration=toolDefinitions.iterator(); iteration.hasNext();)
            {
                ToolDefinition definition = (ToolDefinition)iteration.next();
                // The definition's description is the reference and the request is the argument. A
                // null request throws NullPointerException inside isCompatible. If create fails,
                // its RuntimeException propagates and no partial list is returned.
                if (definition.getDescription().isCompatible(description))
                    toolBundle.add(definition.create());
            }
    
            // reverse: want tool with highest priority first
            Collections.sort(toolBundle, Collections.reverseOrder());
    
            loggingService.log(5, "Returning " + toolBundle.size() +
                                                         " tools.");
        }
        return toolBundle;
    }
    
    /**
     * Returns a list with all tool definitions. The list does not decorate
     * the definitions read.
     * 
     * @return the tool definitions sorted by priority
     */
    public List getDefinitions()
    {
        // Callers get a sorted copy and may reorder it without touching the loaded list. The order
        // is ascending priority, lowest first, per ToolDefinition.compareTo.
        List definitions;
        synchronized(toolDefinitions)
        {
            definitions = new ArrayList(toolDefinitions);
        }
        Collections.sort(definitions);
        return definitions;
    }
    
    /**
     * Synchronized method that reads the definitions from disk.
     */
    public void readDefinitions()
    {
        synchronized(toolDefinitions)
        {
            // A reload replaces the definitions and never merges them. If listing fails, the
            // toolkit is left with no definitions.
            toolDefinitions.clear();
            
            // listFiles returns null when the directory is missing, is not a directory, or cannot
            // be read. An empty directory gives an empty array and logs "Reading 0".
            File [] defFiles = directory.listFiles(filter);
            
            if (defFiles != null)
            {
                loggingService.log(5, "Reading " + 
                                    defFiles.length + " definition files."); 
                for (int x=0; x < defFiles.length; x++)
                {
                    ToolDefinition definition = readDefinition(defFiles[x]);
                    // Null marks a file that failed; skipping it keeps one bad file from blocking
                    // the rest.
                    if (definition != null)
                        toolDefinitions.add(definition);
                }
            }
            else loggingService.log(3, 
                                    "No toolkit defintion files found.");
        }
    }
    
    /*
     * Reads and parses exactly one definition
     */
    private ToolDefinition readDefinition(File file)
    {
        // Stays null whenever one of the catches below runs.
        ToolDefinition definition = null;

        // NumberFormatException extends IllegalArgumentException, so its catch must stay first, or
        // the later clause makes it unreachable and the code will not compile.
        try
        {
            PropertyDB defFile       = new PropertyDB(file);
            // A null class name or name is rejected by the ToolDefinition or ToolDescription
            // constructor with IllegalArgumentException, which is logged below as an invalid
            // format.
            String     className     = defFile.getString (null, DEFINITION_CLASSNAME);
            String     name          = defFile.getString (null, DEFINITION_NAME);
            OperatingSystem   operatingSytem = readOperatingSystem(defFile.getSubkeyDB(DEFINITION_OS));
            // A missing PRIORITY or TIMEOUT yields -2 instead of failing the definition.
            int        priority      = defFile.getInteger(null, DEFINITION_PRIORITY, -2);
            long       timeout       = defFile.getLong   (null, DEFINITION_TIMEOUT,  -2L);
            PropertyDB config        = defFile.getSubkeyDB(DEFINITION_CONFIG);
       
            ToolDescription description = new ToolDescription(name, operatingSytem);
            
            definition = new ToolDefinition(description, className, priority, timeout,
                                            connectionService, eventService, loggingService, config);
    
            loggingService.log(5, "Loaded tool: " + definition);
        } 
        catch (NumberFormatException exception) 
        {
            loggingService.log(3, "Definition file '" + file.getAbsolutePath() +
                                                "' could not be read due invalid OS version.");
            loggingService.log(7, "Associated exception: ", exception);
        } 
        catch (IllegalArgumentException exception) 
        {
            loggingService.log(3, "Definition file '" + file.getAbsolutePath() +
                                                "' has invalid format. Error message was '" +
                                                exception.getMessage() + "'.");
            loggingService.log(7, "Associated exception: ", exception);
        } 
        catch (DBParseException exception) 
        {
            loggingService.log(3, "Definition file '" + file.getAbsolutePath() +
                                                "' has invalid format.");
            loggingService.log(7, "Associated exception: ", exception);
        } 
        catch (IOException exception) 
        {
            loggingService.log(1,  "Definition file '" + file.getAbsolutePath() +
                                                 "' could not be read due to an I/O error.");
            loggingService.log(3, "Associated exception: ", exception);
        }
        catch (InvalidToolDefinition exception)
        {
            loggingService.log(3,  "Definition file '" + file.getAbsolutePath() +
                                                                        "' is not valid.");
            loggingService.log(6, "Associated exception: ", exception);
        }
        return definition;
    }

    /*
     * Extract a description of an operating system from the passed Property DB.
     * The OS descriptions contains the operating system ID (e.g. EMC) and the
     * platform ID (e.g. SOLARIS) and several version entries (e.g. VERSION.0,
     * VERSION.1).
     */
    private OperatingSystem readOperatingSystem(PropertyDB osDef) 
                                   throws InvalidToolDefinition
    {
        // The OS subkey is mandatory; without it the whole definition is dropped.
        if (osDef == null)
            throw new InvalidToolDefinition("No OS defined.");
        
        String    id       = osDef.getString(null, OS_ID);
        String    platform = osDef.getString(null, OS_PLATFORM);

        Set       versions = new HashSet();
        
        // Any key beginning with VERSION counts, so VERSION.0 and VERSION.1 each add a version.
        // With no such keys the set stays empty.
        for (Iterator iteration = osDef.getNames(null).iterator(); iteration.hasNext(); ) 
        {
            String name = (String) iteration.next();
                        
            if (name.startsWith(OS_VERSION)) 
            {
                String  versionString = osDef.getString(null, name);
                // A parse failure escapes this method and discards the whole definition.
                // readDefinition logs a NumberFormatException as an invalid OS version.
                Version version = CommonParser.parseVersion(versionString);
                versions.add(version);
            }
        }
        return new OperatingSystem(id, platform, versions);
    }
    
    /**
     * File filter for definition files. Test if a file is a regular file and 
     * if its name ends with a given extension.
     */
    private static class DefinitionFileFilter implements FileFilter
    {
        private String extension;
        
        /**
         * Constructor with extension string.
         * 
         * @param fileNameExtension extension of valid definition files
         */
        public DefinitionFileFilter(String fileNameExtension)
        {
            this.extension = fileNameExtension;
        }
        
        /** 
         * @see FileFilter#accept(File)
         */
        public boolean accept(File file)
        {
            // The test runs against the whole path. Extension ".def" matches "a.def", but "def"
            // without the dot also matches "adef". isFile excludes directories with a matching
            // name.
            if (file.isFile() && file.getPath().endsWith(extension))
                return true;
            else
                return false;
        }

        /**
         * Returns the file extension all accepted files must have.
         */
        public String getFileExtension() 
        {
            return extension;
        }
    }
}
