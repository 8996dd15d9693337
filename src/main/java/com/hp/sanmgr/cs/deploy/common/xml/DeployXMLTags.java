package com.hp.sanmgr.cs.deploy.common.xml;

//----------------------------------------------------------------------
/**
 * Constants for the tag and attribute names of the deploy XML.
 */
//----------------------------------------------------------------------
public abstract class DeployXMLTags {

	// ID Tags
	private static final String ID = "id";
	// Name tag
	private static final String NAME = "name";
	// Value tag
	private static final String VALUE= "value";

	// Date Format this is used to write and read the dates
	public static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss.SS z";
	

	// Action Tag Elements
	public static final String ACTION_RESULT 		= "actionresult";
	/**
	 * Read with Boolean.valueOf, so only true in any letter case counts as true.
	 */
	public static final String ACTION_RESULT_IN_PROGRESS 	= "inprogress";
	public static final String ACTION_RESULT_SUCCESSFUL 	= "successful";
	public static final String ACTION_RESULT_STATUS 		= "status";
	public static final String ACTION_RESULT_TASK 		= "task";
	public static final String ACTION_RESULT_START_TIME 	= "starttime";
	public static final String ACTION_RESULT_STOP_TIME 	= "stoptime";
	public static final String ACTION_RESULT_DETAILS 		= "details";


	// Deploy Action Tag Elements
	public static final String DEPLOY_ACTION 	= "deployaction";
	public static final String DEPLOY_ACTION_NAME 	= "name";
	/**
	 * The current stage index of a deploy action, which must parse as an int.
	 */
	public static final String DEPLOY_ACTION_SEQ 	= "current";

	// Package Tag Elements
	public static final String PACKAGE 	= "package";
	public static final String PACKAGE_ID 	= "id";
	/**
	 * Parsed as a long; a non-numeric value rejects the whole package.
	 */
	public static final String PACKAGE_SIZE	= "size";
	/**
	 * The presence of this attribute decides whether the reader builds an InstallPackage or a
	 * DeployPackage.
	 */
	public static final String PACKAGE_DEPOT 	= "depot";

	// Installation Tag Elements
	public static final String INSTALLATION 		= "installation";
	public static final String INSTALLATION_TYPE 	= "type";

	// Installation Record Tag Elements
	public static final String INSTALLATION_RECORD = "installationrecord";

	// Login Tag Elements
	public static final String LOGIN 	   = "login";
	public static final String LOGIN_NAME 	   = "name";
	public static final String LOGIN_PASSWORD = "password";

	// Operating System Tag Elements
	public static final String OPERATING_SYSTEM 		= "operatingsystem";
	public static final String OPERATING_SYSTEM_ID 		= "id";
	public static final String OPERATING_SYSTEM_PLATFORM	= "platform";

	// Name
	public static final String OPTION_TYPE 	= NAME;
	// Option Tag values
	public static final String OPTION_INSTALL = "install";
	/**
	 * These values are matched against the name attribute of a parameters element to pick install,
	 * removal or upgrade options. The remove options are required for every package.
	 */
	public static final String OPTION_REMOVE = "remove";
	public static final String OPTION_UPGRADE = "upgrade";
	
	// Package Dependency Tag Elements
	public static final String PACKAGE_DEPENDENCY		= "packagedependency";
	public static final String PACKAGE_DEPENDENCY_ID	= "id";

	// Package Set Tag Elements
	public static final String PACKAGE_SET 		= "packageset";
	public static final String PACKAGE_SET_ID 	= "id";

	// A portion name
	public static final String PACKAGE_PORTION	= "portion";

	// Parameters Tag Element
	public static final String PARAMETERS 	= "parameters";

	// Sequence Tag Elements
	public static final String SEQUENCE		= "sequence";
	/**
	 * Stage and type are reserved on a sequence element; every other attribute name is read as a
	 * stage name.
	 */
	public static final String SEQUENCE_STAGE 		= "stage";
	public static final String SEQUENCE_TYPE 		= "type";
	public static final String SEQUENCE_NAME 		= NAME;
	public static final String SEQUENCE_NAME_VALUE 	= NAME;

	// System Environment Tag Elements
	public static final String SYSTEM_ENVIRONMENT = "systemenvironment";

	// System ID Tag Elements
	public static final String SYSTEM_ID = "systemid";
	public static final String SYSTEM_ID_NAME = NAME;
	/**
	 * A system id needs this attribute or the name attribute, or both.
	 */
	public static final String SYSTEM_ID_IP = "ipaddress";

	// Version Tag Elements
	public static final String VERSION = "version";
	public static final String VERSION_VALUE = VALUE;

	// Warning Tag Elements
	public static final String WARNING = "warning";
	public static final String WARNING_TYPE = "type";
	public static final String WARNING_SEVERITY = "severity";
	/**
	 * The reader maps these three values to 0, 1 and 2 in this order.
	 */
	public static final String WARNING_SEVERITY_INFO 	= "info";
	public static final String WARNING_SEVERITY_WARNING 	= "warning";
	public static final String WARNING_SEVERITY_CRITICAL 	= "critical";
	public static final String WARNING_DESCRIPTION = "description";
	public static final String WARNING_RESOURCE_BUNDLE 	= "resourcebundle";
	public static final String WARNING_FIELD_COUNT 		= "fieldcount";

}
