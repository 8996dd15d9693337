/*
 * Gathers string keys for package update work, together with BUNDLE_NAME ending in
 * resources.PackageUpdate. The keys cover agent errors, environment and disk space checks, depot
 * transfer and deletion, package install, remove and upgrade, update results and tool update
 * results. The class has no methods or state, and callers read its public static final Strings,
 * which Java inlines at compile time, so a changed value reaches only recompiled callers. Most
 * values repeat their constant name. The AGENT_ error keys and the TOOL_FAIL_ keys share their
 * exact strings with Locking and the other warning classes.
 */
package com.hp.sanmgr.cs.deploy.common.warning;

public class PackageUpdate {
	
	public static final String BUNDLE_NAME = "com.hp.sanmgr.cs.deploy.common.warning.resources.PackageUpdate";
	/**
	 * These ten AGENT_ keys, from AGENT_CONNECTION_REFUSED to AGENT_TIMEOUT_EXPIRED, match
	 * Locking's ten in both name and value.
	 */
	public static final String AGENT_CONNECTION_REFUSED = "AGENT_CONNECTION_REFUSED";

	public static final String AGENT_FAILED_PERSISTANCE = "AGENT_FAILED_PERSISTANCE";

	public static final String AGENT_ILLEGAL_ARGUMENT = "AGENT_ILLEGAL_ARGUMENT";

	public static final String AGENT_ILLEGAL_STATE = "AGENT_ILLEGAL_STATE";

	public static final String AGENT_IO_ERROR = "AGENT_IO_ERROR";

	public static final String AGENT_IO_ERROR_SHUTDOWN = "AGENT_IO_ERROR_SHUTDOWN";

	public static final String AGENT_NO_DEPLOY_AGENT_LOADED = "AGENT_NO_DEPLOY_AGENT_LOADED";

	public static final String AGENT_SERVICE_TIMEOUT = "AGENT_SERVICE_TIMEOUT";
	
	public static final String AGENT_SERVICE_UNAVAILABLE = "AGENT_SERVICE_UNAVAILABLE";

	public static final String AGENT_TIMEOUT_EXPIRED = "AGENT_TIMEOUT_EXPIRED";

	/* AgentUtils Environment message */
	
	public static final String AGENT_ENVIRONMENT_CHECK_SUCCESS = "AGENT_ENVIRONMENT_CHECK_SUCCESS";	

	public static final String AGENT_ENVIRONMENT_CHECK_FAIL = "AGENT_ENVIRONMENT_CHECK_FAIL";

	/* Template message */
	
	public static final String BEGIN = "BEGIN";
	
	public static final String END = "END";
	
	public static final String FAIL = "FAIL";
	
	public static final String SUCCESS = "SUCCESS";
	
	/* Disk Space Checking message */
	
	public static final String CHECK_SPACE = "CHECK_SPACE";
	
	public static final String CHECK_SPACE_FAIL = "CHECK_SPACE_FAIL";
	
	/* Deploy Depot message */

	public static final String TRANSFER_DEPOT = "TRANSFER_DEPOT";

	public static final String DELETE_DEPOT = "DELETE_DEPOT";

	public static final String DELETE_DEPOT_FAIL = "DELETE_DEPOT_FAIL";

	public static final String TRANSFER_DEPOT_FAIL = "TRANSFER_DEPOT_FAIL";
	
	/**
	 * TRANSFER_DEPOT_FAIL_1 differs from TRANSFER_DEPOT_FAIL only by its suffix. The two are
	 * distinct keys, so a lookup must name the exact one.
	 */
	public static final String TRANSFER_DEPOT_FAIL_1 = "TRANSFER_DEPOT_FAIL_1";
	
	public static final String TRANSFER_DEPOT_FAIL_NO_DEPOT = "TRANSFER_DEPOT_FAIL_NO_DEPOT";
	
	public static final String TRANSFER_DEPOT_FAIL_IO_ERROR = "TRANSFER_DEPOT_FAIL_IO_ERROR";
	
	public static final String TRANSFER_DEPOT_FAIL_BAD_SETUP = "TRANSFER_DEPOT_FAIL_BAD_SETUP";

	public static final String TRANSFER_DEPOT_BEGIN = "TRANSFER_DEPOT_BEGIN";
	
	public static final String TRANSFER_DEPOT_END = "TRANSFER_DEPOT_END";
	
	public static final String TRANSFER_DEPOT_SUCCESS = "TRANSFER_DEPOT_SUCCESS";

	/* Install Package message */

	public static final String INSTALL_PKG = "INSTALL_PKG";

	public static final String REMOVE_PKG = "REMOVE_PKG";

	public static final String UPGRADE_PKG = "UPGRADE_PKG";

	public static final String INVALID_TYPE = "INVALID_TYPE";
	
	public static final String INVALID_RESULT = "INVALID_TYPE";
	
	/* Package Update message */
	
	public static final String UPDATE_BEGIN = "UPDATE_BEGIN";

	public static final String UPDATE_END = "UPDATE_END";
	
	public static final String UPDATE_FAIL = "UPDATE_FAIL";
	
	/**
	 * UPDATE_FAIL_1 and UPDATE_SUCCESS_1 are separate keys from UPDATE_FAIL and UPDATE_SUCCESS.
	 * Nothing in this class ties each pair together.
	 */
	public static final String UPDATE_FAIL_1 = "UPDATE_FAIL_1";
	
	public static final String UPDATE_SUCCESS = "UPDATE_SUCCESS";
	
	public static final String UPDATE_SUCCESS_1 = "UPDATE_SUCCESS_1";
	
	/* Tool Update Depot message */

	public static final String TOOL_TRANSFER_DEPOT_FAIL = "TOOL_TRANSFER_DEPOT_FAIL";
	
	/* For Tool/API  */
	
	public static final String TOOL_FAIL_ILLEGAL_ARG = "TOOL_FAIL_ILLEGAL_ARG";

	public static final String TOOL_FAIL_INVALID_AUTHEN = "TOOL_FAIL_INVALID_AUTHEN";

	public static final String TOOL_FAIL_SERVICE_FAILURE = "TOOL_FAIL_SERVICE_FAILURE";

	public static final String TOOL_FAIL_SERVICE_UNAVAILABLE = "TOOL_FAIL_SERVICE_UNAVAILABLE";

	public static final String TOOL_FAIL_TIME_OUT_EXPIRED = "TOOL_FAIL_TIME_OUT_EXPIRED";


	public static final String TOOL_SUCEESS = "TOOL_SUCEESS";
	
	/* Tool Update message Related */

	public static final String TOOL_UPDATE_BEGIN = "TOOL__UPDATE_BEGIN";

	/**
	 * TOOL_UPDATE_FAIL is the unsuffixed key. The TOOL_UPDATE_FAIL_ keys below carry the same
	 * eight suffixes as the tool failure keys in Identification, Locking and Migration.
	 */
	public static final String TOOL_UPDATE_FAIL = "TOOL_UPDATE_FAIL";

	public static final String TOOL_UPDATE_FAIL_INVALID_AUTHEN = "TOOL_UPDATE_FAIL_INVALID_AUTHEN";

	public static final String TOOL_UPDATE_FAIL_INVALID_TOOL = "TOOL_UPDATE_FAIL_INVALID_TOOL";

	public static final String TOOL_UPDATE_FAIL_NO_TOOLS = "TOOL_UPDATE_FAIL_NO_TOOLS";

	public static final String TOOL_UPDATE_FAIL_SERVICE_FAILURE = "TOOL_UPDATE_FAIL_SERVICE_FAILURE";

	public static final String TOOL_UPDATE_FAIL_SERVICE_UNAVAILABLE = "TOOL_UPDATE_FAIL_SERVICE_UNAVAILABLE";

	public static final String TOOL_UPDATE_FAIL_SINGLE_TOOL = "TOOL_UPDATE_FAIL_SINGLE_TOOL";

	public static final String TOOL_UPDATE_FAIL_TIME_OUT_EXPIRED = "TOOL_UPDATE_FAIL_TIME_OUT_EXPIRED";

	public static final String TOOL_UPDATE_FAIL_TOOL_ERROR = "TOOL_UPDATE_FAIL_TOOL_ERROR";

	/**
	 * TOOL_UPDATE_SUCCESS's value matches its name.
	 */
	public static final String TOOL_UPDATE_SUCCESS = "TOOL_UPDATE_SUCCESS";	
}
