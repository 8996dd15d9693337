/*
 * Defines string keys for migration messages and tool migration results, plus BUNDLE_NAME ending
 * in resources.Migration. Like the other warning classes, it holds only public static final
 * Strings, which Java inlines into callers at compile time, and most values repeat their constant
 * name.
 */
package com.hp.sanmgr.cs.deploy.common.warning;

public class Migration {
	
	public static final String BUNDLE_NAME = "com.hp.sanmgr.cs.deploy.common.warning.resources.Migration";
	/* Agent Migration message */
	
	public static final String BEGIN = "BEGIN";
	
	/**
	 * These unprefixed keys have the same values as BEGIN, END, FAIL and SUCCESS in Locking and
	 * PackageUpdate.
	 */
	public static final String END = "END";
	
	public static final String FAIL = "FAIL";
	
	public static final String SUCCESS = "SUCCESS";	
	
	/* Tool Migration message */

	public static final String TOOL_MIGRATE_BEGIN = "AGENT_MIGRATE_BEGIN";

	/**
	 * TOOL_MIGRATE_FAIL is the unsuffixed key. The keys below reuse the eight failure suffixes
	 * that Identification, Locking and PackageUpdate attach to their own tool prefixes.
	 */
	public static final String TOOL_MIGRATE_FAIL = "TOOL_MIGRATE_FAIL";

	public static final String TOOL_MIGRATE_FAIL_INVALID_AUTHEN = "TOOL_MIGRATE_FAIL_INVALID_AUTHEN";

	public static final String TOOL_MIGRATE_FAIL_INVALID_TOOL = "TOOL_MIGRATE_FAIL_INVALID_TOOL";

	public static final String TOOL_MIGRATE_FAIL_NO_TOOLS = "TOOL_MIGRATE_FAIL_NO_TOOLS";

	public static final String TOOL_MIGRATE_FAIL_SERVICE_FAILURE = "TOOL_MIGRATE_FAIL_SERVICE_FAILURE";

	public static final String TOOL_MIGRATE_FAIL_SERVICE_UNAVAILABLE = "TOOL_MIGRATE_FAIL_SERVICE_UNAVAILABLE";

	public static final String TOOL_MIGRATE_FAIL_SINGLE_TOOL = "TOOL_MIGRATE_FAIL_SINGLE_TOOL";

	public static final String TOOL_MIGRATE_FAIL_TIME_OUT_EXPIRED = "TOOL_MIGRATE_FAIL_TIME_OUT_EXPIRED";

	public static final String TOOL_MIGRATE_FAIL_TOOL_ERROR = "TOOL_MIGRATE_FAIL_TOOL_ERROR";
	
	public static final String TOOL_MIGRATE_SUCCESS = "TOOL_MIGRATE_SUCCESS";
		
	/* For Tool/API */

	public static final String TOOL_FAIL_ILLEGAL_ARG = "TOOL_FAIL_ILLEGAL_ARG";

	public static final String TOOL_FAIL_INVALID_AUTHEN = "TOOL_FAIL_INVALID_AUTHEN";

	public static final String TOOL_FAIL_SERVICE_FAILURE = "TOOL_FAIL_SERVICE_FAILURE";

	public static final String TOOL_FAIL_SERVICE_UNAVAILABLE = "TOOL_FAIL_SERVICE_UNAVAILABLE";

	public static final String TOOL_FAIL_TIME_OUT_EXPIRED = "TOOL_FAIL_TIME_OUT_EXPIRED";


	public static final String TOOL_SUCEESS = "TOOL_SUCEESS";

}
