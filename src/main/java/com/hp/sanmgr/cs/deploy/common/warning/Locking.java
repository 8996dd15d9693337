/*
 * Collects string keys for agent error reports, lock and unlock messages and tool lock results,
 * along with BUNDLE_NAME, which ends in resources.Locking. Every key's value repeats its constant
 * name. All members are public static final Strings with no behavior, so Java inlines each value
 * into calling code at compile time, and a changed value needs those callers rebuilt. The AGENT_
 * error keys and the TOOL_FAIL_ keys use the same strings as PackageUpdate and the other warning
 * classes, so the key text by itself does not show which class it came from.
 */
package com.hp.sanmgr.cs.deploy.common.warning;

public class Locking {
	
	public static final String BUNDLE_NAME = "com.hp.sanmgr.cs.deploy.common.warning.resources.Locking";
	/* AgentErrorSupport Related */
	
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

	/* Agent Lock message */
	
	public static final String BEGIN = "BEGIN";
	
	/**
	 * BEGIN, END, FAIL and SUCCESS are unprefixed and appear with identical values in Migration
	 * and PackageUpdate.
	 */
	public static final String END = "END";
	
	public static final String FAIL = "FAIL";
	
	public static final String SUCCESS = "SUCCESS";
	

	public static final String LOCK_BEGIN = "LOCK_BEGIN";

	public static final String LOCK_END = "LOCK_END";
	
	public static final String LOCK_FAIL = "LOCK_FAIL";
	
	/**
	 * LOCK_FAIL_1 differs from LOCK_FAIL only by its suffix, and UNLOCK_FAIL_1 from UNLOCK_FAIL
	 * likewise. Each is its own key, so a lookup must name the exact one.
	 */
	public static final String LOCK_FAIL_1 = "LOCK_FAIL_1";
	
	public static final String LOCK_SUCCESS = "LOCK_SUCCESS";
	
	public static final String UNLOCK_BEGIN = "UNLOCK_BEGIN";

	public static final String UNLOCK_END = "UNLOCK_END";
	
	public static final String UNLOCK_FAIL = "UNLOCK_FAIL";
	
	public static final String UNLOCK_FAIL_1 = "UNLOCK_FAIL_1";
	
	public static final String UNLOCK_SUCCESS = "UNLOCK_SUCCESS";
	
	public static final String LOCK_ID = "LOCK_ID";
	
	/* Tool Lock message Related */

	public static final String TOOL_LOCK_FAIL = "TOOL_LOCK_FAIL";

	public static final String TOOL_UNLOCK_FAIL = "TOOL_UNLOCK_FAIL";
	
	public static final String TOOL_LOCK_ID = "TOOL_LOCK_ID";
	
	public static final String TOOL_FAIL_ILLEGAL_ARG = "TOOL_FAIL_ILLEGAL_ARG";

	public static final String TOOL_FAIL_INVALID_AUTHEN = "TOOL_FAIL_INVALID_AUTHEN";

	public static final String TOOL_FAIL_SERVICE_FAILURE = "TOOL_FAIL_SERVICE_FAILURE";

	public static final String TOOL_FAIL_SERVICE_UNAVAILABLE = "TOOL_FAIL_SERVICE_UNAVAILABLE";

	public static final String TOOL_FAIL_TIME_OUT_EXPIRED = "TOOL_FAIL_TIME_OUT_EXPIRED";
	
	public static final String TOOL_SUCEESS = "TOOL_SUCEESS";
	
	/**
	 * The TOOL_LOCK_FAIL_ keys use the same eight suffixes as the tool failure keys in
	 * Identification, Migration and PackageUpdate: INVALID_AUTHEN, INVALID_TOOL, NO_TOOLS,
	 * SERVICE_FAILURE, SERVICE_UNAVAILABLE, SINGLE_TOOL, TIME_OUT_EXPIRED and TOOL_ERROR. Only the
	 * middle word differs between the classes.
	 */
	public static final String TOOL_LOCK_FAIL_INVALID_AUTHEN = "TOOL_LOCK_FAIL_INVALID_AUTHEN";

	public static final String TOOL_LOCK_FAIL_INVALID_TOOL = "TOOL_LOCK_FAIL_INVALID_TOOL";

	public static final String TOOL_LOCK_FAIL_NO_TOOLS = "TOOL_LOCK_FAIL_NO_TOOLS";

	public static final String TOOL_LOCK_FAIL_SERVICE_FAILURE = "TOOL_LOCK_FAIL_SERVICE_FAILURE";

	public static final String TOOL_LOCK_FAIL_SERVICE_UNAVAILABLE = "TOOL_LOCK_FAIL_SERVICE_UNAVAILABLE";

	public static final String TOOL_LOCK_FAIL_SINGLE_TOOL = "TOOL_LOCK_FAIL_SINGLE_TOOL";

	public static final String TOOL_LOCK_FAIL_TIME_OUT_EXPIRED = "TOOL_LOCK_FAIL_TIME_OUT_EXPIRED";

	public static final String TOOL_LOCK_FAIL_TOOL_ERROR = "TOOL_LOCK_FAIL_TOOL_ERROR";
}
