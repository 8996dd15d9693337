package com.hp.sanmgr.cs.deploy.agent;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.LocalizedRemoteInputStream;
import com.hp.jcore.util.PropertyDB;
import com.hp.jcore.util.RemoteInputStreamIF;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.messages.UpdateInstallation;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * AgentInstallation implements the logic to execute installation
 * functions for the DeployAgent. Updates can be started as a separate
 * process on the target machines.
 */
public class AgentInstallation extends AgentModule {

    /**
     * TRANSFER_TYPE represents the action type passed back to the Deployment
     * server when completing a package transfer action.
     */
    public static final String TRANSFER_TYPE = "TRANSFER_PACKAGE";

    /**
     * CHECK_TYPE represents the action type passed back to the Deployment
     * server when completing a environment check action.
     */
    public static final String CHECK_TYPE = "CHECK_TYPE";

    /** UPDATE_COMMAND represents the configuration for the update script */
    public static final String UPDATE_COMMAND = "updateCommand";

    /**
     * CHECK_COMMAND represents the configuration for the environment check
     * script
     */
    public static final String CHECK_COMMAND = "checkCommand";

    /**
     * REMOVE_COMMAND represents the configuration entry for the removal script
     */
    public static final String REMOVE_COMMAND = "removeCommand";

    /**
     * INSTALL_COMMAND represents the configuration for the installation script
     */
    public static final String INSTALL_COMMAND = "installCommand";

    /**
     * AGENT_UPDATE_COMMAND represents the configuration for the agent update
     * script
     */
    public static final String AGENT_UPDATE_COMMAND = "agentUpdateCommand";

    /** UPDATE_CONFIG_FILE represents the configuration for the agent updater */
    public static final String UPDATE_CONFIG_FILE = "updateConfigFile";

    /**
     * TRANSFER_DIR represents the configuration value for the transfer
     * directory on the local server
     */
    public static final String TRANSFER_DIR = "transferDir";

    /** LOCK_FILE configuration entry for the lock file */
    public static final String LOCK_FILE = "lockFile";

    private String[] installCommand;

    private String[] removeCommand;

    private String[] updateCommand;

    private String[] agentUpdateCommand;

    private String[] checkCommand;

    private String updateConfigFile;

    private String transferDir;

    private String lockFileName;

    private File transferDirectory;

    /**
     * Constructor for an unconfigured AgentInstallation object
     */
    protected AgentInstallation(SystemId aSystem, ConnectionService aConnectionService, LoggingService aLoggingService) {
        super(aSystem, aConnectionService, aLoggingService);
    }

    /**
     * Constructor for the AgentInstallation object
     * 
     * @param aSystem
     * @param resultFilename
     *            filename of the result file used to communicate with the
     *            script
     * @param descriptorFilename
     *            the name of the service descriptor file for the local agent
     * @param serverTimeout
     *            the timeout for communicating with the server
     * @param anInstallCommand
     *            command used to install packages
     * @param aRemoveCommand
     *            command used to remove packages
     * @param anUpdateCommand
     *            command used to update (upgrade) packages
     * @param aCheckCommand
     *            command used in environment checks
     * @param anUpdateConfigFile
     *            the configuration entry for the update file used in performing
     *            a local agent update.
     * @param aTransferDir
     *            the configuration entry for the directory to which packages
     *            will be transferred
     * @param aLockFileName
     *            the entry for the lock file on the local system
     * @param aConnectionService
     * @param aLoggingService
     */
    public AgentInstallation(SystemId aSystem, String resultFilename, String descriptorFilename,
            long serverTimeout, String[] anInstallCommand, String[] aRemoveCommand, String[] anUpdateCommand,
            String[] aCheckCommand, String anUpdateConfigFile, String aTransferDir, String aLockFileName,
            ConnectionService aConnectionService, LoggingService aLoggingService) {
        super(aSystem, resultFilename, descriptorFilename, serverTimeout, aConnectionService, aLoggingService);

        installCommand = anInstallCommand;
        removeCommand = aRemoveCommand;
        updateCommand = anUpdateCommand;
        checkCommand = aCheckCommand;
        updateConfigFile = anUpdateConfigFile;
        transferDir = aTransferDir;
        lockFileName = aLockFileName;

        transferDirectory = new File(transferDir);

        validateTransferDir();
    }

    /**
     * Performs an environment check on the managed system by running the
     * configured check command with the package sizes and id.
     * 
     * @return the result of the environment check
     */
    public ActionResult environmentCheck(InstallPackage iPackage) {
        validState();
        loggingService.log(5, "Checking environment for package '" + iPackage + "'.");
        // options: total size, depot size in KB, sorted portion sizes, package id
        List list = new ArrayList(iPackage.getPackagePortions());
        Collections.sort(list);
        String[] options = new String[list.size() + 3];
        options[0] = Long.toString(iPackage.getSize());
        if (iPackage instanceof DeployPackage) {
            DeployPackage dPackage = (DeployPackage) iPackage;
            File localDepotFile = new File(transferDirectory, dPackage.getDepot().getName());
            options[1] = Long.toString((localDepotFile.length() / 1024) + 1);
        } else {
            options[1] = Long.toString(0);
        }
        for (int x = 2; x < options.length - 1; x++) {
            String portion = (String) list.get(x - 2);
            long size = iPackage.getSize(portion);
            options[x] = Long.toString(size);
        }
        options[options.length - 1] = iPackage.getId();

        executeCommand(createCommand(checkCommand, options), true);

        ActionResult result = readActionResultFile(CHECK_TYPE);
        if (result == null) {
            result = new ActionResult(getSystemId(), CHECK_TYPE);
            result.completed(false);
            loggingService.log(3, "Failed to execute command for environment check.");
        }
        return result;
    }

    /**
     * Creates an instance from the configuration. If the configuration cannot
     * be resolved, an unconfigured instance is returned whose operations throw
     * an {@link IllegalStateException}.
     * 
     * @return the instance value
     */
    public static AgentInstallation getInstance(SystemId aSystem, OperatingSystem os,
            ConnectionService aConnectionService, LoggingService aLoggingService, PropertyDB config) {

        AgentInstallation module = null;
        try {
            // load required fields from configuration
            String[] anInstallCommand = parseCommand(loadConfig(config, os.getId(), INSTALL_COMMAND,
                    aLoggingService));
            String[] aRemoveCommand = parseCommand(loadConfig(config, os.getId(), REMOVE_COMMAND,
                    aLoggingService));
            String[] anUpdateCommand = parseCommand(loadConfig(config, os.getId(), UPDATE_COMMAND,
                    aLoggingService));
            String[] aCheckCommand = parseCommand(loadConfig(config, os.getId(), CHECK_COMMAND, aLoggingService));
            String anUpdateConfigFile = loadConfig(config, null, UPDATE_CONFIG_FILE, aLoggingService);
            String aTransferDir = loadConfig(config, null, TRANSFER_DIR, aLoggingService);
            String aLockFileName = loadConfig(config, os.getId(), LOCK_FILE, aLoggingService);
            String descriptorFile = loadConfig(config, null, DESCRIPTOR_FILE, aLoggingService);
            String resultFile = loadConfig(config, null, RESULT_FILE, aLoggingService);
            long timeOut = config.getLong(null, TIMEOUT, DEFAULT_TIMEOUT);

            // initialize module
            module = new AgentInstallation(aSystem, resultFile, descriptorFile, timeOut, anInstallCommand,
                    aRemoveCommand, anUpdateCommand, aCheckCommand, anUpdateConfigFile,
                    aTransferDir, aLockFileName, aConnectionService, aLoggingService);
            module.agentUpdateCommand = parseCommand(loadConfig(config, os.getId(), AGENT_UPDATE_COMMAND,
                    aLoggingService));
        }
        catch (IllegalStateException exception) {
            aLoggingService.log(3,
                    "Failed to create operational agent installation utility.");
            // TODO need to save the thrown exception ... this hides detail here.
            module = new AgentInstallation(aSystem, aConnectionService, aLoggingService);
        }

        return module;
    }

    /**
     * Attempts to lock the system for the server with the given id. If the
     * system is locked by this server,which can occur if the server was unable
     * to unlock the system, the lock attempt will be considered successful. The
     * lock is not attempted atomically.
     * 
     * @param serverId
     *            the id used for locking. Cannot be <code>null</code>
     * @return <code>true</code> of the system was successfully locked.
     *         This must return false if the system is already locked by
     *         another server.
     */
    public boolean lockSystem(String serverId) {
        validState();

        loggingService.log(4, "Attempting to lock system for server '" + serverId
                + "'.");
        boolean success = false;
        // if we are already own the lock
        String lockId = lockId();
        if (lockId != null && lockId.equals(serverId)) {
            loggingService.log(5, "Server '" + serverId + "' lock " +
                    "already in place. Lock successful.");
            success = true;
        }
        else if (lockId == null) {
            try {

                FileWriter fileWriter = new FileWriter(lockFileName);
                BufferedWriter writer = new BufferedWriter(fileWriter);
                writer.write(serverId);
                writer.newLine();
                writer.close();
                success = true;
            }
            catch (IOException exception) {
                loggingService.log(3,
                        "Failed to write to system lock file '" + lockFileName
                                + "' server id '" + serverId
                                + "' due to an I/O error.");
                loggingService.log(6, "Related exception:", exception);
            }
        }
        if (success) {
            loggingService.log(4,
                    "Successfully obtained lock for server '" + serverId + "'.");
        }
        else {
            loggingService.log(4,
                    "Failed to obtained lock for server '" + serverId + "'.");
        }
        return success;
    }

    /**
     * Identifies the id of the server holding the lock on the local system if
     * the system is actually locked.
     * 
     * @precondition none
     * @postcondition Returns the id of the server holding the lock on this
     *                system.
     * @return the id of the server holding the lock on this system or,
     *         <code>null </code> if this system is not locked.
     */
    public String lockId() {
        validState();

        String newLine = null;
        File lockFile = new File(lockFileName);
        if (lockFile.exists()) {

            try {
                BufferedReader reader = new BufferedReader(new FileReader(lockFile));
                newLine = reader.readLine();
                reader.close();
            }
            catch (IOException exception) {
                loggingService.log(4,
                        "An I/O exception has occured whle attempting to read lock file '"
                        + lockFileName + "'.");
                loggingService.log(3, "Related exception:",
                        exception);
            }
        }
        loggingService.log(5, "Returning lock id of '" + newLine + "'.");
        return newLine;
    }

    /** Removes files in the configured transfer directory. */
    public void removeDepotFiles() {
        validState();

        // delete all files in the transfer directory.
        File dir = new File(transferDir);
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Transfers a depot file to the local system.
     * 
     * @precondition : none
     * @postcondition : A copy of the file is available in the local transfer
     *                directory.
     * @param installPackage
     *            the package to which the file belongs
     * @param inputStream
     *            a local stream through which the file to transferred can be
     *            read
     * @return the result of the transfer attempt
     */
    public ActionResult transferPackage(DeployPackage installPackage, RemoteInputStreamIF inputStream) {
        validState();

        boolean success = true;

        File localDepotFile = new File(transferDirectory, installPackage.getDepot().getName());
        loggingService.log(5, "Transferring package depot '" + installPackage
                + "' to local local file '" + localDepotFile + "'.");
        Date start = new Date();
        List warnings = new ArrayList();

        if (!isInTransferDirectory(localDepotFile)) {
            loggingService.log(3, "Depot file '" + localDepotFile + "' for package '"
                    + installPackage + "' is not located in the transfer directory.");
            return new ActionResult(getSystemId(), TRANSFER_TYPE, false, false, warnings, start,
                    new Date());
        }

        try {
            // open streams
            FileOutputStream fStream = new FileOutputStream(localDepotFile);
            LocalizedRemoteInputStream rStream = null;
            try {
                BufferedOutputStream oStream = new BufferedOutputStream(fStream);
                rStream = new LocalizedRemoteInputStream(inputStream);
                BufferedInputStream iStream = new BufferedInputStream(rStream);
                // write by byte ... slow, but, shouldn't be too bad
                int readByte = iStream.read();
                while (readByte != -1) {
                    oStream.write(readByte);
                    readByte = iStream.read();
                }

                // be good and close streams now
                oStream.close();
            }
            finally {
                try {
                    if (rStream != null) {
                        rStream.close();
                    }
                }
                finally {
                    fStream.close();
                }
            }

        }
        catch (IOException exception) {
            loggingService.log(3, "Unable to transfer depot file for package '"
                    + installPackage + "'.");
            loggingService.log(5, "Related exception:", exception);
            success = false;
        }

        ActionResult result = new ActionResult(getSystemId(), TRANSFER_TYPE, success, false, warnings, start,
                new Date());

        return result;
    }

    /**
     * Performs the update requested in the update.
     * 
     * @param update
     *            description of the update to be requested
     * @return an action result describing the outcome of this update. It will
     *         not be <code>null</code>.
     */
    public ActionResult updateInstallation(Update update) {
        validState();
        loggingService.log(5, "Performing requested update '" + update
                + "' request.");

        ActionResult result = null;
        String type = update.getType();

        // if we have an install
        if (type.equals("INSTALL")) {
            String[] options = new String[2];
            options[0] = ((DeployPackage) update.getPackage()).getDepot().getName();
            options[1] = update.getPackage().getId();
            executeCommand(createCommand(installCommand, options), true);
            result = readActionResultFile(type);
            deleteFile(new File(transferDirectory, options[0]).getPath());
        }

        // if we have am upgrade
        else if (type.equals("UPGRADE")) {
            String[] options = new String[2];
            options[0] = ((DeployPackage) update.getPackage()).getDepot().getName();
            options[1] = update.getPackage().getId();
            executeCommand(createCommand(updateCommand, options), true);
            result = readActionResultFile(type);
            deleteFile(new File(transferDirectory, options[0]).getPath());
        }

        // if we have a remove
        else if (type.equals("REMOVE")) {
            String[] options = new String[1];
            options[0] = update.getPackage().getId();
            executeCommand(createCommand(removeCommand, options), true);
            result = readActionResultFile(type);
        }

        if (result == null) {
            result = new ActionResult(getSystemId(), type);
            result.completed(false);
            loggingService.log(3,
                    "Failed to execute command for update '" + update + "'.");
        }
        else {
            loggingService.log(5, "Returning action result '" + result
                    + "' from execution of command.");
        }

        if (result.isSuccessful()) {
            loggingService.log(4,
                    "Successfully performed update '" + update + "'.");
        }
        else {
            loggingService.log(3, "Failed to perform update '" + update
                    + "'.");
        }

        return result;
    }

    /**
     * Attempts to unlock the system by removing the lock file.
     * 
     * @precondition none
     * @postcondition The system should longer be locked by this serer, if the
     *                operation succeeds.
     * @return <code>true</code> of the system was successfully unlocked.
     */
    public boolean unlock() {
        validState();
        boolean success = true;
        File lockFile = new File(lockFileName);
        if (lockFile.exists()) {
            success = lockFile.delete();
        }
        if (success) {
            loggingService.log(5, "Successfully unlocked system.");
        }
        else {
            loggingService.log(3, "Failed to unlock system.");
        }
        return success;
    }

    /**
     * An update to the DeployAgent that will require the agent to be shutdown.
     * The in progress update to the DeployAgent is found in the message.
     * 
     * @param deployServer
     *            the id for the deployment server requesting the update.
     * @param updateMessage
     *            the message for the update from the deployment server.
     * @return <code>true</code> if the update requesting was successfully
     *         performed, otherwise <code>false</code>.
     */
    public boolean updateInstallation(ServiceDescriptor deployServer, UpdateInstallation updateMessage) {
        validState();

        loggingService.log(4, "Update requiring shutdown of agent"
                + "requested from server '" + deployServer + "'. Update is '" + updateMessage + "'.");

        boolean success = true;
        // generate configuration file
        loggingService.log(5, "Writing update configuration file.");
        try {
            FileWriter fWriter = new FileWriter("./data/" + updateConfigFile);
            BufferedWriter writer = new BufferedWriter(fWriter);
            StringBuffer buffer = new StringBuffer();

            // loop over the updates and write them to the configuration file
            Iterator iteration = updateMessage.getUpdates().iterator();
            while (iteration.hasNext()) {
                Update update = (Update) iteration.next();
                InstallPackage iPackage = update.getPackage();
                String type = update.getType().toLowerCase();
                String id = iPackage.getId();
                buffer.append(type);
                buffer.append(" ");
                buffer.append(id);

                // add depot file if type is an upgrade or install
                if (type.equalsIgnoreCase("INSTALL") || type.equalsIgnoreCase("UPGRADE")) {
                    String depotFileName = ((DeployPackage) iPackage).getDepot().getName();
                    buffer.append(" ");
                    buffer.append(depotFileName);
                }
                writer.write(buffer.toString());
                writer.newLine();
                loggingService.log(6, "Wrote '" + buffer.toString()
                        + "' to update configuration file.");
                buffer.setLength(0);
            }
            writer.close();

            // the server is told the result once the updated agent is back
            setStatus("UPDATE", deployServer);

            // execute the update process
            String[] options = new String[2];
            options[0] = updateConfigFile;
            options[1] = getResultFilename();
            executeCommand(createCommand(agentUpdateCommand, options), false);

            success = true;
            loggingService.log(6, "Agent update begun.");

        }
        catch (IOException exception) {
            loggingService.log(5, "Related exception:", exception);
            success = false;
        }
        catch (Throwable exception) {
            loggingService.log(5, "Related exception:", exception);
            throw new IllegalStateException("Cause:" + exception.getMessage());
        }

        return success;
    }

    /**
     * Determines whether the given file lies within the transfer directory.
     */
    private boolean isInTransferDirectory(File file) {
        try {
            String base = transferDirectory.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException exception) {
            loggingService.log(5, "Related exception:", exception);
            return false;
        }
    }

    /**
     * If the transfer directory is not a valid directory it will be created.
     * A file with the same name is removed first.
     */
    private void validateTransferDir() {

        if (!transferDirectory.isDirectory()) {
            loggingService.log(4, "Attempting to create transfer directory: '"
                    + transferDir + "'.");

            // if there is a file that has the same name
            if (transferDirectory.isFile()) {
                loggingService.log(3,
                        "Removing file to create transfer directory: '" + transferDir + "'.");
                if (!transferDirectory.delete()) {
                    loggingService.log(3, "Failed to remove file ' '" + transferDir
                            + "'.");
                }
            }

            // if (we were able to create the directory)
            if (transferDirectory.mkdirs()) {
                loggingService.log(4, "Transfer directory '" + transferDir
                        + "' created.");
            }
            else {
                loggingService.log(3, "Failed to create transfer directory '"
                        + transferDir + "'.");
            }
            transferDirectory = new File(transferDir);
        }
    }

}
