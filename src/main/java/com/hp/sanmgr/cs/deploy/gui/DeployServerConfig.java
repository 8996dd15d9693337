/*
 * Holds deploy-server settings (simulation mode, log level and sizes, per-operation timeouts,
 * feature flags) in volatile fields backed by a PropertyDB file. Each getter first calls reloadDB,
 * which rebuilds the PropertyDB from config/DeployServerConfig.prp and refreshes every field, so
 * edits made to the file show up on the next read. Each setter updates its field, writes the value
 * into the current propDB under its property key and persists it through storeDB.
 * getConfigItemByKey offers the same values looked up by property key name.
 */
package com.hp.sanmgr.cs.deploy.gui;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.io.File;
import java.io.IOException;

public class DeployServerConfig {

	private PropertyDB propDB = new PropertyDB( "DeployServerConfig" );
	private LoggerIF log;

	private volatile boolean simulate = false;
	private volatile boolean cleanup = true;
	private volatile boolean authenticateOnAddHost = true;
	private volatile int logLevel = 4;
	private volatile boolean logVerbose = true;
	private volatile long hostLogFileSize = 500000;
	private volatile long generalLogFileSize = 500000;

	/**
	 * These defaults hold until the file supplies a parsable value; a key that is missing or not a
	 * number leaves the earlier value in place.
	 */
	private volatile long addHostTimeout = 60000;
	private volatile long installTimeout = 600000;
	private volatile long removeTimeout = 180000;
	private volatile long updateTimeout = 600000;
	private volatile long updateAccessTimeout = 180000;
	private volatile long activateTimeout = 600000;
	private volatile long deactivateTimeout = 600000;
	private volatile long statusTimeout = 60000;
	private volatile boolean doPreCheck = true;

	/**
	 * The logger must be non-null, because it is used on the next line and by every reload and
	 * store error path.
	 */
	public DeployServerConfig(LoggerIF lg) {
		this.log = lg;
		log.light("load from propertyDB config/DeployServerConfig.prp", "DeployServerConfig.DeployServerConfig");
		reloadDB();
	}

	/**
	 * Each getter rereads the whole property file before answering, so it costs one file load per
	 * call and returns what is on disk, not merely what the last setter stored.
	 */
	public boolean isSimulate() {
		reloadDB();
		return simulate;
	}
	public int getLogLevel() {
		reloadDB();
		return logLevel;
	}

	public boolean isLogVerbose() {
		reloadDB();
		return logVerbose;
	}

	public long getHostLogFileSize() {
		reloadDB();
		return hostLogFileSize;
	}

	public long getGeneralLogFileSize() {
		reloadDB();
		return generalLogFileSize;
	}

	public long getAddHostTimeout() {
		reloadDB();
		return addHostTimeout;
	}

	public long getInstallTimeout() {
		reloadDB();
		return installTimeout;
	}

	public long getRemoveTimeout() {
		reloadDB();
		return removeTimeout;
	}
	
	public long getUpdateTimeout() {
		reloadDB();
		return updateTimeout;
	}

	public long getPropertiesTimeout() {
		reloadDB();
		return updateAccessTimeout;
	}

	public long getActivateTimeout() {
		reloadDB();
		return activateTimeout;
	}

	public long getDeactivateTimeout() {
		reloadDB();
		return deactivateTimeout;
	}

	public long getStatusTimeout() {
		reloadDB();
		return statusTimeout;
	}

	public boolean isCleanupEnabled() {
		reloadDB();
		return cleanup;
	}

	public boolean isAuthenticateOnAddHostEnabled() {
		reloadDB();
		return authenticateOnAddHost;
	}

	public boolean isPreCheckEnabled() {
		reloadDB();
		return doPreCheck;
	}

	
	/**
	 * A null or empty key returns null without touching the file. Keys match the property names,
	 * so "AccessTimeout" yields the same value as getPropertiesTimeout. HostLogFileSize,
	 * GeneralLogFileSize and any unknown key fall through to null.
	 */
	public Object getConfigItemByKey(String key) {
		if( (key==null) || key.length()==0 )
			return null;
		reloadDB();
		
		if( key.equals( "DoPreCheck" ) )
			return new Boolean( doPreCheck );
		
        if( key.equals( "DeactivateTimeout" ) )
			return new Long( deactivateTimeout );

        if( key.equals( "ActivateTimeout" ) )
			return new Long( activateTimeout );

		if( key.equals( "UpdateTimeout" ) )
			return new Long( updateTimeout );

        if( key.equals( "RemoveTimeout" ) )
			return new Long( removeTimeout );

        if( key.equals( "InstallTimeout" ) )
			return new Long( installTimeout );

        if( key.equals( "AddHostTimeout" ) )
			return new Long( addHostTimeout );

        if( key.equals( "AccessTimeout" ) )
			return new Long( updateAccessTimeout );

        if( key.equals( "LogVerbose" ) )
			return new Boolean( logVerbose );

        if( key.equals( "AuthenticateOnAddHost" ) )
			return new Boolean( authenticateOnAddHost );

        if( key.equals( "Cleanup" ) )
			return new Boolean( cleanup );

        if( key.equals( "LogLevel" ) )
			return new Integer( logLevel );

        if( key.equals( "Simulate" ) )
			return new Boolean( simulate );

		if( key.equals( "StatusTimeout" ) )
			return new Long( statusTimeout );

		return null;
	}

	/**
	 * The field is set before the store, so the new value is readable at once. If storeDB fails,
	 * the failure is only logged, and the next getter's reload replaces the field with whatever is
	 * still in the file.
	 */
	public void setLogLevel( int val ) {
		logLevel = val;
		// Writes into whichever PropertyDB the last successful reload installed.
		propDB.setInteger( null, "LogLevel", logLevel );
		storeDB();
	}

	public void setLogVerbose( boolean val ) {
		logVerbose = val;
		propDB.setBoolean( null, "LogVerbose", logVerbose );
		storeDB();
	}

	public void setHostLogFileSize( long val ) {
		hostLogFileSize = val;
		propDB.setLong( null, "HostLogFileSize", hostLogFileSize );
		storeDB();
	}

	public void setGeneralLogFileSize( long val ) {
		generalLogFileSize = val;
		propDB.setLong( null, "GeneralLogFileSize", generalLogFileSize );
		storeDB();
	}

	public void setAddHostTimeout( long val ) {
		addHostTimeout = val;
		propDB.setLong( null, "AddHostTimeout", addHostTimeout );
		storeDB();
	}

	public void setInstallTimeout( long val ) {
		installTimeout = val;
		propDB.setLong( null, "InstallTimeout", installTimeout );
		storeDB();
	}

	public void setRemoveTimeout( long val ) {
		removeTimeout = val;
		propDB.setLong( null, "RemoveTimeout", removeTimeout );
		storeDB();
	}
	
	public void setUpdateTimeout( long val ) {
		updateTimeout = val;
		propDB.setLong( null, "UpdateTimeout", updateTimeout );
		storeDB();
	}

	public void setPropertiesTimeout( long val ) {
		updateAccessTimeout = val;
		propDB.setLong( null, "AccessTimeout", updateAccessTimeout );
		storeDB();
	}

	public void setActivateTimeout( long val ) {
		activateTimeout = val;
		propDB.setLong( null, "ActivateTimeout", activateTimeout );
		storeDB();
	}

	public void setDeactivateTimeout( long val ) {
		deactivateTimeout = val;
		propDB.setLong( null, "DeactivateTimeout", deactivateTimeout );
		storeDB();
	}

	public void setStatusTimeout( long val ) {
		statusTimeout = val;
		propDB.setLong( null, "StatusTimeout", statusTimeout );
		storeDB();
	}

	public void setCleanupEnabled( boolean val ) {
		cleanup = val;
		propDB.setBoolean( null, "Cleanup", cleanup );
		storeDB();
	}

	public void setAuthenticateOnAddHostEnabled( boolean val ) {
		authenticateOnAddHost = val;
		propDB.setBoolean( null, "AuthenticateOnAddHost", authenticateOnAddHost );
		storeDB();
	}

	public void setPreCheckEnabled( boolean val ) {
		doPreCheck = val;
		propDB.setBoolean(null, "DoPreCheck", doPreCheck );
		storeDB();
	}

	/**
	 * Exceptions are logged and swallowed, so setters cannot tell whether the value reached the
	 * file.
	 */
	private void storeDB() {
		try {
			propDB.store( true );
		}
		catch ( IOException ioe ) {
			log.always( "Error storing propDB: " + ioe.toString() );
		}
		catch ( Exception e ) {
			log.always( "Error storing propDB: " + e.toString() );			
		}
	}

	private void reloadDB() {

		// Loaded into a local first, so a failed load keeps the previous propDB and no field is overwritten.
		PropertyDB db = null;

		try {
			db = new PropertyDB( new File ( "config/DeployServerConfig.prp" ) );
		}
		catch ( Exception e ) {
			log.always( "Error loading propDB: " + e.toString() );
		}

		if( db != null ) {
			// Swapping in the fresh database means later setters write on top of the file's
			// current contents rather than a stale copy.
			propDB = db;
			String simStr = propDB.getString( null, "Simulate"  );
			// Unlike the numeric settings, simulate does not keep its earlier value:
			// Boolean.valueOf gives false for a missing key or any text other than "true" ignoring
			// case.
			simulate = Boolean.valueOf( simStr ).booleanValue();

			// A missing or invalid number is logged and keeps its earlier value.
			logLevel = (int) readLong( "LogLevel", logLevel );
			cleanup = propDB.getBoolean( null, "Cleanup", cleanup );
			authenticateOnAddHost = propDB.getBoolean( null, "AuthenticateOnAddHost", authenticateOnAddHost );

			// Like simulate, a missing or unrecognised value here turns verbose logging off rather
			// than keeping the previous setting.
			logVerbose = Boolean.valueOf( propDB.getString( null, "LogVerbose" ) ).booleanValue();

			hostLogFileSize = readLong( "HostLogFileSize", hostLogFileSize );
			generalLogFileSize = readLong( "GeneralLogFileSize", generalLogFileSize );

			updateAccessTimeout = readLong( "AccessTimeout", updateAccessTimeout );
			addHostTimeout = readLong( "AddHostTimeout", addHostTimeout );
			installTimeout = readLong( "InstallTimeout", installTimeout );
			removeTimeout = readLong( "RemoveTimeout", removeTimeout );
			updateTimeout = readLong( "UpdateTimeout", updateTimeout );
			activateTimeout = readLong( "ActivateTimeout", activateTimeout );
			deactivateTimeout = readLong( "DeactivateTimeout", deactivateTimeout );
			statusTimeout = readLong( "StatusTimeout", statusTimeout );
			doPreCheck = propDB.getBoolean(  null, "DoPreCheck", doPreCheck );
        }
	}

	/**
	 * Long.parseLong throws NumberFormatException for a null string as well as for bad text. A
	 * stored "120000" returns 120000, while "2m" or an absent key logs the error and returns
	 * current unchanged.
	 */
	private long readLong( String key, long current ) {
		try {
			return Long.parseLong( propDB.getString( null, key ) );
		}
		catch ( NumberFormatException nfe ) {
			log.always( "Error loading propDB: " + nfe.toString() );
			return current;
		}
	}
}
