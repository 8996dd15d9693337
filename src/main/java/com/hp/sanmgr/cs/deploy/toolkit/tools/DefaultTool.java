/*
 * Base for deployment tools that check a remote system with a configured validation command and,
 * when a script is configured, copy that script to the system and run it there. The constructor
 * builds every command, regex and directory it needs from configuration keys made of a name plus a
 * suffix, so subclasses share one naming scheme. isValid runs the validation command first and
 * handles the script only after a positive result. cleanUp later deletes the script with the
 * remove command. All remote work goes through the inherited executeCommand, executeTransfer and
 * parseValueResult.
 */
package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.toolkit.AbstractTool;
import com.hp.sanmgr.cs.deploy.toolkit.ToolDescription;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.File;
import java.util.regex.Pattern;

public abstract class DefaultTool extends AbstractTool {
    /**
     * Local folder, relative to the process working directory, where transferScript looks up the
     * script by name.
     */
    public static final File SCRIPT_DIR = new File("./config/deploy/toolkit/scripts");

    /**
     * Suffixes added to a command name to form its configuration keys. For example, VALIDATE gives
     * VALIDATE_CMD and VALIDATE_REGEX, and DEFAULT_SCRIPT gives DEFAULT_SCRIPT_CMD and
     * DEFAULT_SCRIPT_DIR.
     */
    public static final String COMMAND_POSTFIX = "_CMD";
    public static final String COMMAND_REGEX_POSTFIX = "_REGEX";
    public static final String COMMAND_DIR_POSTFIX = "_DIR";
    public static final String COMMAND_SCRIPT_POSTFIX = "_SCRIPT";

    public static final String FILENAME = "FILENAME";
    public static final String IP = "IP";
    public static final String MS_ID = "MS_ID";

    public static final String DEFAULT_SCRIPT = "DEFAULT_SCRIPT";
    public static final String REMOVE_FILE = "REMOVE";
    public static final String VALIDATE = "VALIDATE";

    protected String removeCommand;
    protected String validateCommand;

    /**
     * Script name read from the DEFAULT_SCRIPT key. When it is null, this field, remoteScriptDir,
     * activateScriptCommand and removeCommand all stay null, and the script steps in isValid and
     * cleanUp send nothing.
     */
    protected String defaultToolScript;
    protected String remoteScriptDir;
    protected String activateScriptCommand;

    /**
     * Built from the literal text FILENAME and passed to replaceString with the script name when
     * the remove command, the remote path and the activation command are made.
     */
    protected Pattern filenamePattern = Pattern.compile(FILENAME);
    protected Pattern ipPattern = Pattern.compile(IP);
    protected Pattern msIdPattern = Pattern.compile(MS_ID);
    protected Pattern validatePattern;

    public DefaultTool(ToolDescription description, int aPriority, long aTimeout, ConnectionService
            aConnectionService, EventService anEventService, LoggingService aLoggingService,
            PropertyDB aConfig) {
        super(description, aPriority, aTimeout, aConnectionService, anEventService, aLoggingService,
                aConfig);
        // Validation keys are always read through the non-optional lookups. The script keys are
        // read only when a script name is configured.
        this.validateCommand = getCommand(VALIDATE, false);
        this.validatePattern = getCommandPattern(VALIDATE);
        this.defaultToolScript = config.getString(null, "DEFAULT_SCRIPT");

        if (defaultToolScript != null) {
            this.removeCommand = getCommand(REMOVE_FILE, false);
            activateScriptCommand = getCommand(DEFAULT_SCRIPT, false);
            remoteScriptDir = getCommandDir(DEFAULT_SCRIPT, false);
        }
    }

    /**
     * Returns true when the script was removed or when no script was configured. Each of the four
     * remote failure types is logged as a short message and then the exception, and the method
     * returns false. IllegalArgumentException is not caught and still propagates.
     */
    public boolean cleanUp(SystemEnvironment system) throws IllegalArgumentException {
        boolean success = false;
        try {
            removeScript(system, defaultToolScript, removeCommand);
            success = true;
        } catch (InvalidAuthenticationException exception) {
            loggingService.log(6, "Failed to remove script due to a login "
                    + "authentication error.");
            loggingService.log(7, "Related exception:", exception);
        } catch (ServiceNotAvailableException exception) {
            loggingService.log(6, "Failed to remove script due to the remote "
                    + "command execution service being unavailable.");
            loggingService.log(7, "Related exception:", exception);
        } catch (TimeOutExpiredException exception) {
            loggingService.log(6, "Failed to remove script due to the timeout for "
                    + "the command being reached.");
            loggingService.log(7, "Related exception:", exception);
        } catch (ServiceFailureException exception) {
            loggingService.log(6, "Failed to remove script due to the remote "
                    + "command execution service failing for some unknown reason.");
            loggingService.log(7, "Related exception:", exception);
        }
        return success;
    }

    /**
     * Looks up the regex stored under the name plus _REGEX, so VALIDATE reads VALIDATE_REGEX.
     */
    protected Pattern getCommandPattern(String command) {
        return getRegexPattern(new StringBuffer().append(command).append(COMMAND_REGEX_POSTFIX)
                .toString());
    }

    /**
     * When optional is true, the key is read straight from config with a null first argument.
     * Otherwise it goes through the inherited getConfig. getCommandDir and getCommandScript split
     * the same way on this flag.
     */
    protected String getCommand(String command, boolean optional) {
        if (optional) {
            return config.getString(null, new StringBuffer().append(command).append(COMMAND_POSTFIX)
                    .toString());
        }
        return getConfig(new StringBuffer().append(command).append(COMMAND_POSTFIX).toString());
    }

    protected String getCommandDir(String command, boolean optional) {
        if (optional) {
            return config.getString(null, new StringBuffer().append(command).append
                    (COMMAND_DIR_POSTFIX).toString());
        }
        return getConfig(new StringBuffer().append(command).append(COMMAND_DIR_POSTFIX).toString());
    }

    protected String getCommandScript(String command, boolean optional) {
        if (optional) {
            return config.getString(null, new StringBuffer().append(command)
                    .append(COMMAND_SCRIPT_POSTFIX).toString());
        }
        return getConfig(new StringBuffer().append(command).append(COMMAND_SCRIPT_POSTFIX)
                .toString());
    }

    /**
     * parseValueResult runs the validation command and checks its output against validatePattern.
     * Only a true result leads to the script transfer, and the activation command runs only when
     * both it and a script name exist. If the transfer fails it throws ServiceFailureException, so
     * the activation is skipped and no value is returned.
     */
    public boolean isValid(SystemEnvironment system) throws IllegalArgumentException,
            InvalidAuthenticationException, ServiceFailureException, ServiceNotAvailableException,
            TimeOutExpiredException {
        boolean valid = parseValueResult(system.getId(), system.getLogin(), validateCommand,
                validatePattern);
        if (valid) {
            transferScript(system, SCRIPT_DIR, defaultToolScript, remoteScriptDir);
            if (activateScriptCommand != null && defaultToolScript != null) {
                String updatedCommand = replaceString(activateScriptCommand, filenamePattern,
                        defaultToolScript);
                executeCommand(system.getId(), system.getLogin(), updatedCommand);
            }
        }
        return valid;
    }

    protected void removeScript(SystemEnvironment system, String filename, String removeCommand)
            throws IllegalArgumentException, InvalidAuthenticationException, ServiceFailureException,
            ServiceNotAvailableException, TimeOutExpiredException {
        // A null file name means no script was configured, so no command is sent.
        if (filename != null) {
            String removeFileCommand = replaceString(removeCommand, filenamePattern, filename);
            executeCommand(system.getId(), system.getLogin(), removeFileCommand);
        }
    }

    protected void transferScript(SystemEnvironment system, File localDirectory, String filename,
            String remotePath) throws IllegalArgumentException, InvalidAuthenticationException,
            ServiceFailureException, ServiceNotAvailableException, TimeOutExpiredException {
        // Nothing is copied for a null file name. The remote target is remotePath passed through
        // replaceString with the FILENAME pattern and the name. The local source is that name
        // inside localDirectory.
        if (filename != null) {
            // define input parameters
            File localFile = new File(localDirectory, filename);
            String remoteFile = replaceString(remotePath, filenamePattern, filename);
            // call method
            boolean successful = executeTransfer(system.getId(), system.getLogin(), localFile,
                    remoteFile);
            // process result
            if (!successful) {
                // Both paths are logged here because the exception message names neither of them.
                loggingService.log(6, new StringBuffer().append("Failed to ")
                        .append("transfer file '").append(localFile.getAbsolutePath()).append("' to" + " ")
                        .append("system '").append(system.getId()).append(" path ' ")
                        .append(remoteFile).append("'.").toString());
                throw new ServiceFailureException("Failed to transfer script");
            }
        }
    }

}
