/*
 * Holds the string keys for agent identification, host validation, package validation and tool
 * identification messages, together with BUNDLE_NAME, a dotted path ending in
 * resources.Identification. Every key's value is the same text as its constant name, so the
 * constant and the literal work the same as a key. The class keeps no state and has no methods.
 * Each member is a public static final String, which Java copies into the reading code at compile
 * time, so a changed value takes effect only after those callers are recompiled.
 */
package com.hp.sanmgr.cs.deploy.common.warning;

public class Identification {
	
	/**
	 * BUNDLE_NAME is the one member whose value is not its own name; its value names a resources
	 * subpackage under this class's own package.
	 */
	public static final String BUNDLE_NAME = "com.hp.sanmgr.cs.deploy.common.warning.resources.Identification";
	
	/* AgentErrorSupport Related */
	
	public static final String AGENT_ID_BEGIN = "AGENT_ID_BEGIN";
	public static final String AGENT_ID_END = "AGENT_ID_END";
	
	public static final String AGENT_ID_SUCCESS = "AGENT_ID_SUCCESS";

	public static final String AGENT_ID_FAIL_AGENT_ERROR = "AGENT_ID_FAIL_AGENT_ERROR";

	public static final String AGENT_ID_FAIL_INVALID_DATA = "AGENT_ID_FAIL_INVALID_DATA";

	public static final String AGENT_ID_FAIL_INVALID_AUTHEN = "AGENT_ID_FAIL_INVALID_AUTHEN";

	public static final String AGENT_ID_FAIL_IO_ERROR = "AGENT_ID_FAIL_IO_ERROR";

	public static final String AGENT_ID_FAIL_SERVICE_UNAVAILABLE = "AGENT_ID_FAIL_SERVICE_UNAVAILABLE";

	public static final String AGENT_ID_FAIL_TIME_OUT_EXPIRED = "AGENT_ID_FAIL_TIME_OUT_EXPIRED";
	
	/**
	 * BEGIN and END carry no prefix, and Locking, Migration and PackageUpdate define the same two
	 * strings, so the value alone does not show which class it was taken from.
	 */
	public static final String BEGIN = "BEGIN";
	
	public static final String END = "END";

	public static final String IDENTIFY_BEGIN = "IDENTIFY_BEGIN";

	public static final String IDENTIFY_END = "IDENTIFY_END";

	public static final String IDENTIFY_FAILED = "IDENTIFY_FAILED";

	public static final String INVALID_ID = "INVALID_ID";
		
	public static final String VALIDATE_BEGIN = "VALIDATE_BEGIN";

	public static final String VALIDATE_END = "VALIDATE_END";
	
	public static final String VALIDATE_FAIL_RESOLVE_HOST_NAME = "VALIDATE_FAIL_RESOLVE_HOST_NAME";

	public static final String VALIDATE_FAIL_INVALID_ID = "VALIDATE_FAIL_INVALID_ID";
	
	public static final String VALIDATE_FAIL_RESOLVE_IP = "VALIDATE_FAIL_RESOLVE_IP";

	public static final String UPDATE_RECORD = "UPDATE_RECORD";

	public static final String UPDATE_RECORD_FAILED = "UPDATE_RECORD_FAILED";
	
	/* For Tool/API */

	public static final String TOOL_FAIL_ILLEGAL_ARG = "TOOL_FAIL_ILLEGAL_ARG";

	/**
	 * This key, the other TOOL_FAIL_ keys around it and TOOL_SUCEESS hold exactly the same strings
	 * as the same-named constants in the other three warning classes.
	 */
	public static final String TOOL_FAIL_INVALID_AUTHEN = "TOOL_FAIL_INVALID_AUTHEN";

	public static final String TOOL_FAIL_SERVICE_FAILURE = "TOOL_FAIL_SERVICE_FAILURE";

	public static final String TOOL_FAIL_SERVICE_UNAVAILABLE = "TOOL_FAIL_SERVICE_UNAVAILABLE";

	public static final String TOOL_FAIL_TIME_OUT_EXPIRED = "TOOL_FAIL_TIME_OUT_EXPIRED";

	public static final String TOOL_SUCEESS = "TOOL_SUCEESS";

	/* For TOOL ID */

	public static final String TOOL_ID_BEGIN = "TOOL_ID_BEGIN";

	/**
	 * TOOL_ID_FAIL is a separate key from each suffixed TOOL_ID_FAIL_ variant below. None is built
	 * from another, so a lookup must use the exact string.
	 */
	public static final String TOOL_ID_FAIL = "TOOL_ID_FAIL";

	public static final String TOOL_ID_FAIL_INVALID_AUTHEN = "TOOL_ID_FAIL_INVALID_AUTHEN";

	public static final String TOOL_ID_FAIL_INVALID_TOOL = "TOOL_ID_FAIL_INVALID_TOOL";

	public static final String TOOL_ID_FAIL_NO_TOOLS = "TOOL_ID_FAIL_NO_TOOLS";

	public static final String TOOL_ID_FAIL_SERVICE_FAILURE = "TOOL_ID_FAIL_SERVICE_FAILURE";

	public static final String TOOL_ID_FAIL_SERVICE_UNAVAILABLE = "TOOL_ID_FAIL_SERVICE_UNAVAILABLE";

	public static final String TOOL_ID_FAIL_SINGLE_TOOL = "TOOL_ID_FAIL_SINGLE_TOOL";

	public static final String TOOL_ID_FAIL_TIME_OUT_EXPIRED = "TOOL_ID_FAIL_TIME_OUT_EXPIRED";

	public static final String TOOL_ID_FAIL_TOOL_ERROR = "TOOL_ID_FAIL_TOOL_ERROR";

	public static final String TOOL_ID_SUCCESS = "TOOL_ID_SUCCESS";
	
	/* Agent validate packages message */
	public static final String VALIDATE_PACKAGES_BEGIN = "VALIDATE_PACKAGES_BEGIN";

	public static final String VALIDATE_PACKAGES_END = "VALIDATE_PACKAGES_END";
	
	public static final String VALIDATE_PACKAGES_FAIL_CHECK = "VALIDATE_PACKAGES_FAIL_CHECK";	
	
	public static final String VALIDATE_START_AGENT = "VALIDATE_START_AGENT";
	
}
