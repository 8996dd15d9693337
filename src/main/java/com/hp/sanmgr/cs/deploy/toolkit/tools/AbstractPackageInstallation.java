/*
 * Drives package deployment on a target system by filling configured command templates with
 * package values, running them through the inherited command and transfer helpers, and turning the
 * output into an ActionResult or a boolean. The constructor reads every command, directory, script
 * and pattern once from configuration into protected fields, which the operation methods then only
 * read. Install, remove, update and migration all follow the same order: copy a helper script to
 * the target, build the command, execute it, parse the output, then remove the script. Free-space
 * checks, depot copy and delete, and locking each run a single command or transfer with no script
 * step.
 */
package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.util.ActionResultReader;
import com.hp.sanmgr.cs.deploy.toolkit.PackageInstallation;
import com.hp.sanmgr.cs.deploy.toolkit.ToolDescription;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Base class for all install and deploy package based installation tools.
 *
 * @see PackageInstallation 
 */
public abstract class AbstractPackageInstallation extends DefaultTool
                                                  implements PackageInstallation {

    /**
     * Local source directory for the migration script. A relative File resolves against the JVM's
     * working directory, so the location depends on where the process was started.
     */
    public static final File MIGRATION_DIR = new File("./depots");

    /**
     * Configuration keys passed to the inherited getCommand, getCommandDir, getCommandScript and
     * getCommandPattern lookups. PACKAGE_NAME, PACKAGE_SIZE and DEPOT_SIZE are also compiled below
     * as patterns that are looked for inside command strings.
     */
    public static final String DEPOT             = "DEPOT";
    public static final String PACKAGE_NAME      = "PACKAGE_NAME";
    public static final String PACKAGE_SIZE      = "PACKAGE_SIZE";
    public static final String DEPOT_SIZE        = "DEPOT_SIZE";
    public static final String DELETE_DEPOT      = "DELETE_DEPOT";
    public static final String LOCK_SYSTEM       = "LOCK_SYSTEM";
    public static final String GET_LOCK_ID       = "GET_LOCK_ID";
    public static final String UNLOCK_SYSTEM     = "UNLOCK_SYSTEM";
    public static final String MIGRATE_PKG       = "MIGRATE_PKG";
    public static final String INSTALL_PKG       = "INSTALL_PKG";
    public static final String CHECK_FREE_SPACE  = "CHECK_FREE_SPACE";
    public static final String REMOVE_PKG        = "REMOVE_PKG";
    public static final String UPDATE_PKG        = "UPDATE_PKG";

    /**
     * Configured values set once by the constructor and only read by the operation methods.
     * depotDir is prefixed directly to the depot file name in copyDepot, and the *Script fields
     * name the files handed to transferScript and removeScript.
     */
    protected String  depotDir;
    protected String  deleteDepotCommand;
    protected String  lockSystemCommand;
    protected String  getLockIdCommand;
    protected String  unlockSystemCommand;
    protected String  migratePackageCommand;
    protected String  migratePackageDir;
    protected String  migratePackageScript;
    protected String  installPackageCommand;
    protected String  removePackageCommand;
    protected String  updatePackageCommand;
    protected String  checkFreespaceCommand;
    protected String  installPackageScript;
    protected String  removePackageScript;
    protected String  updatePackageScript;

    /**
     * The output patterns come from configuration. packageNamePattern, packageSizeReq and
     * depotSizeReq are compiled from the literal key names and passed to replaceString so package
     * values can be put into command templates before execution.
     */
    protected Pattern deleteDepotPattern;
    protected Pattern lockSystemPattern;
    protected Pattern getLockIdPattern;
    protected Pattern unlockSystemPattern;
    protected Pattern packageNamePattern = Pattern.compile(PACKAGE_NAME);
    protected Pattern checkFreespacePattern;
    protected Pattern packageSizeReq = Pattern.compile(PACKAGE_SIZE);
    protected Pattern depotSizeReq   = Pattern.compile(DEPOT_SIZE);

    /**
     * Constructor for use in a tool that implements the PackageInstallation interface.
     *
     * @param   aToolDescription [Immutable]
     * @param   aPriority        [Immutable]
     * @param   aTimeout         [Immutable]
     */
    public AbstractPackageInstallation(ToolDescription aToolDescription,
                                         int aPriority, long aTimeout,
                                         ConnectionService aConnectionService,
                                         EventService anEventService,
                                         LoggingService aLoggingService,
                                         PropertyDB aConfig) {

        // The superclass must be built first because every lookup below goes through its
        // configuration. The field initializers for packageNamePattern, packageSizeReq and
        // depotSizeReq run right after this call, before the assignments below.
        super(aToolDescription,aPriority,aTimeout,aConnectionService,anEventService,aLoggingService,aConfig);

        deleteDepotCommand     = getCommand(DELETE_DEPOT, false);
        depotDir               = getCommandDir(DEPOT, false);
        deleteDepotPattern     = getCommandPattern(DELETE_DEPOT);

        lockSystemCommand      = getCommand(LOCK_SYSTEM, false);
        lockSystemPattern      = getCommandPattern(LOCK_SYSTEM);

        getLockIdCommand       = getCommand(GET_LOCK_ID, false);
        getLockIdPattern       = getCommandPattern(GET_LOCK_ID);

        unlockSystemCommand    = getCommand(UNLOCK_SYSTEM, false);
        unlockSystemPattern    = getCommandPattern(UNLOCK_SYSTEM);

        migratePackageCommand  = getCommand(MIGRATE_PKG, false);
        migratePackageDir      = getCommandDir(MIGRATE_PKG, false);
        migratePackageScript   = getCommandScript(MIGRATE_PKG, false);

        installPackageCommand  = getCommand(INSTALL_PKG, false);
        // The install, remove and update scripts are looked up with true as the second argument,
        // while every other lookup here passes false.
        installPackageScript   = getCommandScript(INSTALL_PKG, true);

        removePackageCommand   = getCommand(REMOVE_PKG, false);
        removePackageScript    = getCommandScript(REMOVE_PKG, true);

        updatePackageCommand   = getCommand(UPDATE_PKG, false);
        updatePackageScript    = getCommandScript(UPDATE_PKG, true);

        checkFreespaceCommand  = getCommand(CHECK_FREE_SPACE, false);
        checkFreespacePattern  = getCommandPattern(CHECK_FREE_SPACE);

        // remoteScriptDir and removeCommand are inherited fields. They are set here because
        // installPackage, removePackage and updatePackage copy scripts into remoteScriptDir and
        // delete them with removeCommand.
        remoteScriptDir        = getCommandDir("DEFAULT_SCRIPT", false);
        removeCommand          = getCommand("REMOVE", false);

    }

    /**
     * Builds the free-space check command from the package, depot and portion sizes, runs it on
     * the target, and parses the output into an ActionResult. A null or empty reply ends in
     * ServiceFailureException from parseAction.
     */
    public ActionResult environmentCheck(SystemEnvironment aSystem,
                                         DeployPackage aPackage) throws IllegalArgumentException,
                                                                        InvalidAuthenticationException,
                                                                        ServiceFailureException,
                                                                        ServiceNotAvailableException,
                                                                        TimeOutExpiredException {

        // get environment elements

        String packageSize = Long.toString(aPackage.getSize());
        // Depot size in kilobytes, always one more than the integer quotient. A 1500-byte depot
        // gives 1500/1024 = 1, plus 1 = 2. A 2048-byte depot gives 3. An empty or absent file
        // (length 0) gives 1.
        String depotSize = Long.toString((aPackage.getDepot().length()/1024)+1);

        // prep command string for modification
        String commandString = replaceString(checkFreespaceCommand,    packageSizeReq, packageSize);
               // Both size tokens are handled before the portion names and the package name, and
               // each replaceString call works on the output of the one before.
               commandString = replaceString(commandString,            depotSizeReq, depotSize);

        Iterator it = aPackage.getPackagePortions().iterator();

        while (it.hasNext()) {

            // The iterator is raw, so a portion that is not a String fails here with
            // ClassCastException.
            String  packagePortion = (String) it.next();
            // The portion name itself is compiled as a regular expression. Characters such as '.'
            // or '+' in a name therefore act as regex operators, and an invalid expression throws
            // PatternSyntaxException. Text matching the name is given the portion's size.
            Pattern portionPattern = Pattern.compile(packagePortion);
            long    portionSize    = aPackage.getSize(packagePortion);
            String  sizeString     = Long.toString(portionSize) ;

            commandString = replaceString(commandString, portionPattern, sizeString);

        }

        // The package id is substituted last, after all size values.
        commandString = replaceString(commandString, packageNamePattern, aPackage.getId());

        // perform result parsing

        String rawResult = executeCommand(aSystem.getId(),aSystem.getLogin(),commandString);
        ActionResult parsedResult = parseAction(aSystem.getId(), rawResult);

        return parsedResult;

    }

    public boolean copyDepot(SystemEnvironment aSystem, DeployPackage aPackage) throws IllegalArgumentException,
                                                                                       InvalidAuthenticationException,
                                                                                       ServiceFailureException,
                                                                                       ServiceNotAvailableException,
                                                                                       TimeOutExpiredException {

        StringBuffer remoteFileBff = new StringBuffer();
        // The directory and file name are joined with no separator added, so depotDir must end
        // with one. "/opt/depot/" and "agent.pkg" give "/opt/depot/agent.pkg", but "/opt/depot"
        // would give "/opt/depotagent.pkg".
        remoteFileBff.append(depotDir).append(aPackage.getDepot().getName());
        String remoteFile = remoteFileBff.toString();

        // The boolean is whatever executeTransfer reports for sending the local depot file to that
        // remote path.
        return executeTransfer(aSystem.getId(),aSystem.getLogin(),aPackage.getDepot(),remoteFile);

    }

    /**
     * @param   anActionResult the raw action result string returned by the system
     *
     * @exception ServiceFailureException if the result is empty or cannot be parsed
     */
    protected ActionResult parseAction(SystemId sid, String anActionResult) throws ServiceFailureException {
        // Null and empty output are rejected before parsing and logged at level 3 with the value
        // quoted.
        if(anActionResult == null || anActionResult.length() == 0) {
            loggingService.log(3,"Received invalid action result '"+anActionResult+"'.");
            throw new ServiceFailureException();
        }

        try {
            // ActionResultReader reads the whole output through a StringReader and is given the
            // system id the result belongs to.
            return ActionResultReader.getActionResult(sid, new StringReader(anActionResult));
        }
        catch(IOException exception) {
            // A parse failure is logged three times at rising levels (message, exception text,
            // full stack trace). It is then replaced by a ServiceFailureException with no cause,
            // so the original IOException appears only in the log.
            loggingService.log(3,"Failed to parse action result string '"+anActionResult+"'.");
            loggingService.log(6,"Related exception message '"+exception.getMessage()+"'.");
            loggingService.log(7,"Related exception:",exception);
            throw new ServiceFailureException();
        }
    }

    /**
     * Updates the command string with the components from the install package.
     */
    protected String updatePackageString(String aCommand, InstallPackage aPackage) {
        // The package id always fills the name token. The depot file name is added only when the
        // package is a DeployPackage, so for a plain InstallPackage any filename token in the
        // command stays as configured.
        String commandString = replaceString(aCommand,packageNamePattern,aPackage.getId());

        if(aPackage instanceof DeployPackage) {
            DeployPackage dPackage = (DeployPackage)aPackage;
            String        filename = dPackage.getDepot().getName();
            commandString = replaceString(commandString,filenamePattern,filename);
        }

        return commandString;
    }


    public boolean deleteDepot(SystemEnvironment aSystem, DeployPackage aPackage) throws IllegalArgumentException,
                                                                                         InvalidAuthenticationException,
                                                                                         ServiceFailureException,
                                                                                         ServiceNotAvailableException,
                                                                                         TimeOutExpiredException{

        // The delete command gets the package id and depot file name. The boolean comes from
        // parseBooleanResult reading group 1 of deleteDepotPattern.
        String commandString = updatePackageString(deleteDepotCommand,aPackage);

        return parseBooleanResult(aSystem.getId(),aSystem.getLogin(),commandString,deleteDepotPattern,1);

    }

    /**
     * Installs the package: the install script is copied from SCRIPT_DIR to remoteScriptDir, the
     * command is run and parsed, then the script is removed. removeScript is reached only after
     * executeCommand and parseAction return, so an exception from either one skips it. An
     * exception from removeScript itself discards the parsed result.
     */
    public ActionResult installPackage (SystemEnvironment aSystem,
                                        DeployPackage aPackage) throws IllegalArgumentException,
                                                                       InvalidAuthenticationException,
                                                                       ServiceFailureException,
                                                                       ServiceNotAvailableException,
                                                                       TimeOutExpiredException {


        // copy script to resource
        transferScript(aSystem,SCRIPT_DIR,installPackageScript,remoteScriptDir);

        // modify command
        String commandString = updatePackageString(installPackageCommand,aPackage);

        // perform command
        String actionResult = executeCommand(aSystem.getId(),aSystem.getLogin(),commandString);

        // parse and return result
        ActionResult parsedResult = parseAction(aSystem.getId(), actionResult);

        // clean up and return
        removeScript(aSystem,installPackageScript,removeCommand);

        return parsedResult;

    }


    /**
     * The caller's id fills msIdPattern in the lock command, and success is read from group 1 of
     * lockSystemPattern.
     */
    public boolean lock(SystemEnvironment aSystem, String aMsId) throws IllegalArgumentException,
                                                                        InvalidAuthenticationException,
                                                                        ServiceFailureException,
                                                                        ServiceNotAvailableException,
                                                                        TimeOutExpiredException {

        String commandString = replaceString(lockSystemCommand,msIdPattern,aMsId);

        return parseBooleanResult(aSystem.getId(),aSystem.getLogin(),commandString,lockSystemPattern,1);

    }

    public String lockId(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                           InvalidAuthenticationException,
                                                           ServiceFailureException,
                                                           ServiceNotAvailableException,
                                                           TimeOutExpiredException {

        // The lock command is sent unchanged. The lock id is the text of group 1 of
        // getLockIdPattern in its output.
        String result = parseCommandResult(aSystem.getId(),aSystem.getLogin(),getLockIdCommand,getLockIdPattern,1);
        return result;

    }

    /**
     * Migration uses the same order as installPackage, but it copies its script from the local
     * MIGRATION_DIR into migratePackageDir instead of SCRIPT_DIR and remoteScriptDir. It sends
     * migratePackageCommand with no substitution at all, and skips removeScript on any earlier
     * exception.
     */
    public ActionResult migrateLegacyAgent(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                                             InvalidAuthenticationException,
                                                                             ServiceFailureException,
                                                                             ServiceNotAvailableException,
                                                                             TimeOutExpiredException {


        // copy script to resource
        transferScript(aSystem,MIGRATION_DIR,migratePackageScript,migratePackageDir);

        // modify command
        String commandString = migratePackageCommand;

        // perform command
        String actionResult = executeCommand(aSystem.getId(),aSystem.getLogin(),commandString);

        // parse and return result
        ActionResult parsedResult = parseAction(aSystem.getId(), actionResult);

        // clean up and return
        removeScript(aSystem,migratePackageScript,removeCommand);

        return parsedResult;

    }

    /**
     * Takes an InstallPackage rather than a DeployPackage, so updatePackageString fills only the
     * package id unless the argument is in fact a DeployPackage. Otherwise it uses the same copy,
     * run, parse and remove order as installPackage.
     */
    public ActionResult removePackage(SystemEnvironment aSystem, InstallPackage aPackage) throws IllegalArgumentException,
                                                                                                 InvalidAuthenticationException,
                                                                                                 ServiceFailureException,
                                                                                                 ServiceNotAvailableException,
                                                                                                 TimeOutExpiredException {


        // copy script to resource
        transferScript(aSystem,SCRIPT_DIR,removePackageScript,remoteScriptDir);

        // modify command
        String commandString = updatePackageString(removePackageCommand,aPackage);

        // perform command
        String actionResult = executeCommand(aSystem.getId(),aSystem.getLogin(),commandString);

        // parse and return result
        ActionResult parsedResult = parseAction(aSystem.getId(), actionResult);

        // clean up and return
        removeScript(aSystem,removePackageScript,removeCommand);

        return parsedResult;

    }

    /**
     * Same order as installPackage with the update script and command. The DeployPackage argument
     * means the depot file name is always substituted.
     */
    public ActionResult updatePackage(SystemEnvironment aSystem, DeployPackage aPackage) throws IllegalArgumentException,
                                                                                                 InvalidAuthenticationException,
                                                                                                 ServiceFailureException,
                                                                                                 ServiceNotAvailableException,
                                                                                                 TimeOutExpiredException {


        // copy script to resource
        transferScript(aSystem,SCRIPT_DIR,updatePackageScript,remoteScriptDir);

        // modify command
        String commandString = updatePackageString(updatePackageCommand,aPackage);

        // perform command
        String actionResult = executeCommand(aSystem.getId(),aSystem.getLogin(),commandString);

        // parse and return result
        ActionResult parsedResult = parseAction(aSystem.getId(), actionResult);

        // clean up and return
        removeScript(aSystem,updatePackageScript,removeCommand);

        return parsedResult;

    }

    public boolean unLock(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                            InvalidAuthenticationException,
                                                            ServiceFailureException,
                                                            ServiceNotAvailableException,
                                                            TimeOutExpiredException {

        // The unlock command is sent unchanged, and success is read from group 1 of
        // unlockSystemPattern.
        return parseBooleanResult(aSystem.getId(),aSystem.getLogin(),unlockSystemCommand,unlockSystemPattern,1);

    }

}
