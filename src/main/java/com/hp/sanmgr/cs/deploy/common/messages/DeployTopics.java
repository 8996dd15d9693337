/*
 * Holds the category names, description texts and 64-bit topic masks of deployment messages. Each
 * topic is one bit or a group of bits, and each ALL_ constant masks its group, so membership is
 * tested as (topic & mask) != 0. Requests use the top twelve bits, results the low sixteen,
 * sequences bits 16 to 31, environment events bits 32 to 35 and records bits 36 to 39.
 */
package com.hp.sanmgr.cs.deploy.common.messages;

public class DeployTopics {
	public static final String CATEGORY = "Deployment";

	public static final String CONFIG_MSG = "Update agent configuration";

	public static final String UPDATE_MSG = "Update agent installed packages";

	public static final String IDENTIFY_MSG = "Identify system";

	/****************************************************************************************
	 * HARVESTER for DEPLOYMENT
	 **/
	// Harvester Commands bit patterns
	public static final long ALL_REQUESTS = 0xFFF0000000000000L;

	/****************************************************************************************
	 * CONFIGURATOR
	 **/
	public static final long ALL_CONFIG = 0xF000000000000000L;

	/**
	 * Both ASSUME_OWNERSHIP and UPDATE_CONFIG make ConfigureAgent set updateAgentProperties; only
	 * ASSUME_OWNERSHIP also sets assumeOwnership.
	 */
	public static final long ASSUME_OWNERSHIP = 0x1000000000000000L;

	public static final long UPDATE_CONFIG = 0x2000000000000000L;

	/**
	 * ADD_ACCESS and the AGENT_CONTROL bit below it also fall inside ALL_CONFIG, so a
	 * ConfigureAgent given either one passes its topic check but sets neither of its flags.
	 */
	public static final long ADD_ACCESS = 0x4000000000000000L;

	// This command is to control the agent
	public static final long AGENT_CONTROL = 0x8000000000000000L;

	/****************************************************************************************
	 * UPDATER
	 **/
	// Install Update
	public static final long ALL_UPDATE = 0x0F00000000000000L;

	/**
	 * UPDATE is the default topic of UpdateInstallation; together with the two framework topics it
	 * fills bits 56 to 58 of ALL_UPDATE.
	 */
	public static final long UPDATE = 0x0100000000000000L;

	// Install Framework
	public static final long INSTALL_FRAMEWORK = 0x0200000000000000L;

	// Remove Framework
	public static final long UNINSTALL_FRAMEWORK = 0x0400000000000000L;

	/****************************************************************************************
	 * IDENTIFIER
	 **/
	public static final long ALL_IDENTIFY = 0x00F0000000000000L;

	public static final long IDENTIFY_SYSTEM = 0x0010000000000000L;

	/****************************************************************************************
	 * RESULTS HANDLER
	 **/
	public static final long ALL_RESULT = 0x000000000000FFFFL;

	/***********************************************************************************
	 * Update, Install and Uninstall results
	 **/
	public static final long INSTALL_REMOVE_UPDATE_RESULT = 0x0000000000000016L;

	/************************************************************************************
	 * Configuration result
	 **/
	public static final long CONFIG_RESULT = 0x0000000000000001L;

	/************************************************************************************
	 * Deployment results
	 **/
	// Install package result
	public static final long INSTALL_RESULT = 0x0000000000000002L;

	// Removal result
	public static final long REMOVAL_RESULT = 0x0000000000000004L;

	/************************************************************************************
	 * Identification result result
	 **/
	public static final long SYS_ID_RESULT = 0x0000000000000008L;

	/************************************************************************************
	 * Update result
	 **/
	public static final long UPDATE_RESULT = 0x0000000000000010L;

	/************************************************************************************
	 * SEQUENCE records
	 **/
	public static final long ALL_SEQUENCE = 0x00000000FFFF0000L;

	/**
	 * INSTALL_REMOVE_UPDATE_RESULT above is a combined mask, not a single bit: 0x16 =
	 * UPDATE_RESULT 0x10 | REMOVAL_RESULT 0x04 | INSTALL_RESULT 0x02.
	 */
	public static final String SEQUENCE_MSG = "Result of a requested action";

	/************************************************************************************
	 * CONFIGURATION
	 **/
	public static final long CONFIG_SEQUENCE = 0x0000000000010000L;

	/************************************************************************************
	 * DEPLOYMENT
	 **/
	public static final long INSTALL_SEQUENCE = 0x0000000000020000L;

	/**
	 * Each sequence bit is the result bit of the same action shifted left by 16, for example
	 * CONFIG_RESULT 0x1 becomes CONFIG_SEQUENCE 0x10000 and UPDATE_RESULT 0x10 becomes
	 * UPDATE_SEQUENCE 0x100000.
	 */
	public static final long REMOVAL_SEQUENCE = 0x0000000000040000L;

	/************************************************************************************
	 * IDENTIFICATION
	 **/
	public static final long SYS_ID_SEQUENCE = 0x0000000000080000L;

	/************************************************************************************
	 * UPDATER
	 **/
	public static final long UPDATE_SEQUENCE = 0x0000000000100000L;

	/************************************************************************************
	 * EVENT RECORDS
	 **/
	public static final long ALL_ENVIRONMENT = 0x0000000F00000000L;

	public static final String ENVIRONMENT_MSG = "Updated system environment";

	/**
	 * The add, modify and remove environment events are bits 32, 33 and 34.
	 */
	public static final long ADD_ENVIRONMENT = 0x0000000100000000L;

	public static final long MODIFY_ENVIRONMENT = 0x0000000200000000L;

	public static final long REMOVE_ENVIRONMENT = 0x0000000400000000L;

	/**
	 * REPOSITORIES
	 **/
	public static final long ALL_RECORD = (long) 0x00000F << 36;

	/**
	 * The cast to long must come before the shift: on an int, Java uses only the low five bits of
	 * the shift distance, so 1 << 36 would yield 16, the UPDATE_RESULT bit.
	 */
	public static final long ADD_RECORD = (long) 0x000001 << 36;

	public static final long MODIFY_RECORD = (long) 0x000002 << 36;

	public static final long REMOVE_RECORD = (long) 0x000004 << 36;

	/************************************************************************************
	 * ERROR
	 **/
	public static final String CATEGORY_ERROR = "DeploymentError";

	public static final String FAILED_HANDLE_MSG = "Failed to handle message";

	public static final String ACTION_DROPED_MSG = "Action droped from queue";

	/**
	 * Error topics reuse bits inside ALL_RESULT, with FAILED_HANDLE equal to CONFIG_RESULT and
	 * ACTION_DROPED equal to INSTALL_RESULT. Telling them apart therefore also needs the
	 * CATEGORY_ERROR category that ErrorMessage sets.
	 */
	public static final long ALL_HARVESTER_ERROR = 0x000F;

	public static final long FAILED_HANDLE = 0x0001;

	public static final long ACTION_DROPED = 0x0002;
}
