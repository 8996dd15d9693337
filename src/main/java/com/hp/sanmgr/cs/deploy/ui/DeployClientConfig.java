/*
 * Keeps the deploy client's settings in volatile fields backed by a PropertyDB file whose path
 * comes from the resource bundle. Most getters first call reloadDB, which re-reads the whole file
 * and refreshes every field, so edits to the file show up on the next call. Each setter updates
 * its field, writes the value into the loaded PropertyDB when one exists and then stores the file.
 * Because getters re-read the file, a setter's value is returned later only if the store
 * succeeded.
 */
package com.hp.sanmgr.cs.deploy.ui;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

/**
 * The DeployClientConfig class holds the properties that are relevant
 * to the Deployment Client application.
 *
 */

public class DeployClientConfig {

	/**
	 * Null until a load succeeds and reset to null at the start of every reload, so a failed load
	 * leaves it null while the fields keep their last values.
	 */
	private PropertyDB propDB = null;

    private LoggerIF log;
    /*
     * Resources
     */
    static ResourceBundle res = ResourceBundle
            .getBundle("com.hp.sanmgr.cs.deploy.ui.resource.DeployClientConfig");

    /*
     * Values for config/DeployClientConfig.prp properties
     */
    private volatile boolean simulate = false;
    /**
     * These start-up values apply only until the first successful load; after that a missing
     * boolean key reads as false, since Boolean.valueOf gives false for null, while numeric keys
     * keep their previous value.
     */
    private volatile boolean enableExceptionDialog = true;
    /**
     * Null until loaded; getExceptionFilterLevel treats null or any unrecognised text as warning,
     * level 1.
     */
    private volatile String exceptionFilterLevel;
    private volatile boolean enableNeedUpdateTest = true;
    private volatile boolean remoteService=true;
    private volatile int logLevel = 4;
    private volatile boolean logVerbose = true;
    private volatile boolean traceEnable = false;
    private volatile long hostLogFileSize = 200000;
    private volatile long generalLogFileSize = 400000;
    private volatile long hostStatusTimeout = 400000;
    private volatile boolean dumpPackages = false;

    /**
     * Constructors.
     */
    public DeployClientConfig(LoggerIF lg) {
        log = lg;
        // The logger is used here before anything else, so the constructor needs a non-null one.
        log.heavy(res.getString("str_load")+
                  "DeployClientConfig.DeployClientConfig");
    	reloadDB();
    }
    /**
     * All properties that should be re-read and stored should be registered
     * here.
     */
    public void notifyConfigChange(String key) {
    }

    /**
     * The DeployClient uses this to obtain a property set containing strings to
     * be displayed in the user interface. This property database object will be
     * the subset of the deployclient DB with the key OSDisplayStrings. The
     * content of this DB will be:
     *
     * <Solaris> DisplayString=Solaris Operating Environment 9 Version=9.0
     * Build=Update2 Arch=Sparc
     *
     * <Windows> DisplayString=Windows 2003 Server Version=5 Arch=Intel SP=None
     *
     */
    public synchronized PropertyDB getOSPropDB() {
        // Tries one reload when no database is loaded; if the file still can't be read, the caller
        // gets null instead of a subset.
        if (propDB == null) {
            reloadDB();
            if (propDB == null) {
                log
                        .minor("DeployClientConfig::getOSPropDB: propertyDb was null.");
                return null;
            }
        }
        // Returns only the OSDisplayStrings section of the loaded file, not the whole database.
        return propDB.getSubkeyDB("OSDisplayStrings");
    }

    /*
     * Obtain the interval between polls of the deployment server from the
     * property database. This value is determined by the key value at
     * WatcherPollPeriod
     */
    public long getWatcherPeriod() {
        // Uses the last load without reloading. Falls back to 15000 when the file or the key is
        // absent.
        return propDB == null ? 15000 : propDB.getLong(null, "WatcherPollPeriod", 15000);
    }
    /*
     * Public accessors for the values read from the DB
     */
    public boolean isSimulate() {
        reloadDB();
        return simulate;
    }

    public boolean isRemoteServer() {
        reloadDB();
        return remoteService;
    }

    public int getLogLevel() {
        reloadDB();
        return logLevel;
    }

    public boolean isLogVerbose() {
        reloadDB();
        return logVerbose;
    }

    public boolean isTraceEnabled() {
        reloadDB();
        return traceEnable;
    }

    public long getHostLogFileSize() {
        reloadDB();
        return hostLogFileSize;
    }

    public long getGeneralLogFileSize() {
        reloadDB();
        return generalLogFileSize;
    }

    public boolean isExceptionDialogEnabled() {
        reloadDB();
        return enableExceptionDialog;
    }

    public int getExceptionFilterLevel() {
        reloadDB();
        // Matching ignores case, so CRITICAL gives 2, and a null value from an unloaded file falls
        // through to the final branch.
        if ("info".equalsIgnoreCase(exceptionFilterLevel))
            return 0;
        else if ("warning".equalsIgnoreCase(exceptionFilterLevel))
            return 1;
        else if ("critical".equalsIgnoreCase(exceptionFilterLevel))
            return 2;
        else
            return 1;
    }

    public boolean isNeedUpdateTestEnabled() {
        reloadDB();
        return enableNeedUpdateTest;
    }

    public long getHostStatusTimeout() {
        reloadDB();
        return hostStatusTimeout;
    }

    public boolean getDumpPackages() {
        reloadDB();
        return dumpPackages;
    }

    /*
     * Update methods
     */
    public void setLogLevel(int val) {
        // The field is set even when no database is loaded, but the next getter reloads from disk
        // and may replace it.
        logLevel = val;
        if (propDB != null)
            propDB.setInteger(null, "LogLevel", logLevel);
        storeDB();
    }

    public void setLogVerbose(boolean val) {
        logVerbose = val;
        if (propDB != null)
            propDB.setBoolean(null, "LogVerbose", logVerbose);
        storeDB();
    }

    public void setHostLogFileSize(long val) {
        hostLogFileSize = val;
        if (propDB != null)
            propDB.setLong(null, "HostLogFileSize", hostLogFileSize);
        storeDB();
    }

    public void setGeneralLogFileSize(long val) {
        generalLogFileSize = val;
        if (propDB != null)
            propDB.setLong(null, "GeneralLogFileSize", generalLogFileSize);
        storeDB();
    }

    public void setExceptionDialogEnabled(boolean val) {
        enableExceptionDialog = val;
        if (propDB != null)
            propDB.setBoolean(null, "EnableExceptionDialog", enableExceptionDialog);
        storeDB();
    }

    public void setExceptionFilterLevel(int level) {
        // A level outside 0 to 2 leaves the stored string unchanged, yet the current string is
        // still written and saved.
        switch (level) {
        case 0:
            exceptionFilterLevel = "info";
            break;
        case 1:
            exceptionFilterLevel = "warning";
            break;
        case 2:
            exceptionFilterLevel = "critical";
            break;
        }
        if (propDB != null)
            propDB.setString(null, "ExceptionFilterLevel", exceptionFilterLevel);
        storeDB();
    }

    public void setNeedUpdateTestEnabled(boolean val) {
        enableNeedUpdateTest = val;
        if (propDB != null)
            propDB.setBoolean(null, "EnableNeedUpdateTest", enableNeedUpdateTest);
        storeDB();
    }

    public void setHostStatusTimeout(long val) {
        hostStatusTimeout = val;
        if (propDB != null)
            propDB.setLong(null, "HostStatusTimeout", hostStatusTimeout);
        storeDB();
    }

    private void storeDB() {
        try {
            // With no database loaded, propDB is null, and the resulting exception is caught by
            // the general handler below and only logged.
            propDB.store(true);
        } catch (IOException ioe) {
            log.minor(res.getString("error_storedb")
                    + ioe.toString());
        } catch (Exception e) {
            log.minor(res.getString("error_storedb")
                    + e.toString());
        }
    }

    private synchronized void reloadDB() {
        // Cleared first so that a failed load leaves propDB null rather than holding the previous
        // database.
        propDB = null;
        try {
            propDB = new PropertyDB(
                    new File(res.getString("^default_client_config_filepath")));
        } catch (Exception e) {
            log.minor(res.getString("error_loaddb")
                    + e.toString());
        }

        if (propDB != null) {
            /* Internal boolean variables */
            simulate = Boolean.valueOf(propDB.getString(null, "Simulate"))
                    .booleanValue();
            enableExceptionDialog = Boolean.valueOf(
                    propDB.getString(null, "EnableExceptionDialog"))
                    .booleanValue();
            exceptionFilterLevel = propDB.getString(null,
                    "ExceptionFilterLevel", "warning");
            enableNeedUpdateTest = Boolean.valueOf(
                    propDB.getString(null, "EnableNeedUpdateTest"))
                    .booleanValue();
            remoteService = Boolean.valueOf(
                    propDB.getString(null, "RemoteService")).booleanValue();
            // A missing or non-numeric value is logged and the field keeps its old value.
            logLevel = (int) readLong("LogLevel", logLevel);
            logVerbose = Boolean.valueOf(
                    propDB.getString(null, "LogVerbose"))
                    .booleanValue();
            traceEnable = Boolean.valueOf(propDB.getString(null, "Trace"))
                    .booleanValue();
            hostLogFileSize = readLong("HostLogFileSize", hostLogFileSize);
            generalLogFileSize = readLong("GeneralLogFileSize", generalLogFileSize);
            hostStatusTimeout = readLong("HostStatusTimeout", hostStatusTimeout);
            // Reads the key with false passed as the default, unlike the other booleans, which
            // parse the raw string.
            dumpPackages = propDB.getBoolean(null, "DUMP_PACKAGES", false);

        }
    }

    /**
     * Example: on the first load, HostLogFileSize=abc makes parseLong throw, and the method
     * returns current, so the field stays 200000; a missing key fails the same way because
     * parseLong(null) throws.
     */
    private long readLong(String key, long current) {
        try {
            return Long.parseLong(propDB.getString(null, key));
        } catch (NumberFormatException nfe) {
            log.minor(res.getString("error_loaddb") + nfe.toString());
            return current;
        }
    }

 }
