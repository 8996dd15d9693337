package com.hp.sanmgr.cs.deploy.common.warning;

/**
 * Holds only String constants used as message and status codes. As compile-time constants, their
 * values are inlined into calling classes. A changed value therefore takes effect there only after
 * those classes are recompiled.
 */
public class AgentControl {

    /**
     * Dotted base name of a resource bundle under this package. It is plain text, so moving or
     * renaming the bundle means updating this string by hand.
     */
    public static final String BUNDLE_NAME =
        "com.hp.sanmgr.cs.deploy.common.warning.resources.AgentControl";

    /**
     * Agent failure codes. Each value equals its field name.
     */
    public static final String AGENT_CONNECTION_REFUSED =  "AGENT_CONNECTION_REFUSED";
    public static final String AGENT_FAILED_PERSISTANCE =  "AGENT_FAILED_PERSISTANCE";
    public static final String AGENT_ILLEGAL_ARGUMENT =    "AGENT_ILLEGAL_ARGUMENT";
    public static final String AGENT_ILLEGAL_STATE =       "AGENT_ILLEGAL_STATE";
    public static final String AGENT_IO_ERROR =            "AGENT_IO_ERROR";
    public static final String AGENT_IO_ERROR_SHUTDOWN =   "AGENT_IO_ERROR_SHUTDOWN";
    public static final String AGENT_NO_DEPLOY_AGENT_LOADED = "AGENT_NO_DEPLOY_AGENT_LOADED";
    public static final String AGENT_SERVICE_TIMEOUT =     "AGENT_SERVICE_TIMEOUT";
    public static final String AGENT_SERVICE_UNAVAILABLE = "AGENT_SERVICE_UNAVAILABLE";
    public static final String AGENT_TIMEOUT_EXPIRED =     "AGENT_TIMEOUT_EXPIRED";
    
    /**
     * Bare phase names. The operation groups below use the same phases as suffixes, e.g.
     * START_AGENT_BEGIN and START_AGENT_END.
     */
    public static final String BEGIN = "BEGIN";
    public static final String END = "END";
    public static final String FAIL = "FAIL";
    public static final String SUCCESS = "SUCCESS";

    /**
     * Operation descriptor for Config Agent Trigger
     */
    public static final String CONFIG_AGENT_BEGIN = "CONFIG_AGENT_BEGIN";
    /**
     * Operation descriptor for Config Agent Trigger
     */
    public static final String CONFIG_AGENT_END = "CONFIG_AGENT_END";
    /**
     * Operation descriptor for Config Agent Trigger
     */
    public static final String CONFIG_AGENT_FAIL = "CONFIG_AGENT_FAIL";
    /**
     * Operation descriptor for Config Agent Trigger
     */
    public static final String CONFIG_AGENT_SUCCESS = "CONFIG_AGENT_SUCCESS";

    /**
     * Operation descriptor for Config Server Trigger
     */
    public static final String CONFIG_SERVER_BEGIN = "CONFIG_SERVER_BEGIN";
    /**
     * Operation descriptor for Config Server Trigger
     */
    public static final String CONFIG_SERVER_END = "CONFIG_SERVER_END";
    /**
     * Operation descriptor for Config Server Trigger
     */
    public static final String CONFIG_SERVER_ADD_FAIL= "CONFIG_SERVER_ADD_FAIL";
    /**
     * Operation descriptor for Config Server Trigger
     */
    public static final String CONFIG_SERVER_REMOVE_FAIL = "CONFIG_SERVER_REMOVE_FAIL";
    /**
     * Operation descriptor for Config Server Trigger
     */
    public static final String CONFIG_SERVER_ADD_SUCCESS = "CONFIG_SERVER_ADD_SUCCESS";
    /**
     * Operation descriptor for Config Server Trigger
     */
    public static final String CONFIG_SERVER_REMOVE_SUCCESS = "CONFIG_SERVER_REMOVE_SUCCESS";

    /**
     * Operation descriptor for Restart Agent Trigger.
     */
    public static final String RESTART_AGENT_TRIGGER = "RESTART_AGENT_TRIGGER";
    /**
     * Operation descriptor for Restart Agent Trigger.
     */
    public static final String RESTART_AGENT_BEGIN = "RESTART_AGENT_BEGIN";
    /**
     * Operation descriptor for Restart Agent Trigger.
     */
    public static final String RESTART_AGENT_END = "RESTART_AGENT_END";
    /**
     * Operation descriptor for Restart Agent Trigger.
     */
    public static final String RESTART_AGENT_FAIL = "RESTART_AGENT_FAIL";
    /**
     * Operation descriptor for Restart Agent Trigger.
     */
    public static final String RESTART_AGENT_SUCCESS = "RESTART_AGENT_SUCCESS";
    
    /**
     * Operation descriptor for Framework Agent Trigger.
     */
    public static final String FRAMEWORK_AGENT_TRIGGER= "FRAMEWORK_AGENT_TRIGGER";
    /**
     * Operation descriptor for Framework Agent Trigger.
     */
    public static final String FRAMEWORK_AGENT_BEGIN = "FRAMEWORK_AGENT_BEGIN";
    /**
     * Operation descriptor for Framework Agent Trigger.
     */
    public static final String FRAMEWORK_AGENT_END = "FRAMEWORK_AGENT_END";
    /**
     * Operation descriptor for Framework Agent Trigger.
     */
    public static final String FRAMEWORK_AGENT_FAIL = "FRAMEWORK_AGENT_FAIL";
    /**
     * Operation descriptor for Framework Agent Trigger
     */
    public static final String FRAMEWORK_AGENT_SUCCESS = "FRAMEWORK_AGENT_SUCCESS";

    /**
     * Operation descriptor for Set Communication IP Address Trigger.
     */
    public static final String SET_COMM_IP_BEGIN = "SET_COMM_IP_BEGIN";
    /**
     * Operation descriptor for Set Communication IP Address Trigger.
     */
    public static final String SET_COMM_IP_END = "SET_COMM_IP_END";
    /**
     * Operation descriptor for Set Communication IP Address Trigger.
     */
    public static final String SET_COMM_IP_FAIL = "SET_COMM_IP_FAIL";
    /**
     * Operation descriptor for Set Communication IP Address Trigger.
     */
    public static final String SET_COMM_IP_SUCCESS = "SET_COMM_IP_SUCCESS";

    /**
     * Operation descriptor for Start Agent Trigger
     */
    public static final String START_AGENT_TRIGGER = "START_AGENT_TRIGGER";
    /**
     * Operation descriptor for Start Agent Trigger
     */
    public static final String START_AGENT_BEGIN = "START_AGENT_BEGIN";
    /**
     * Operation descriptor for Start Agent Trigger
     */
    public static final String START_AGENT_END = "START_AGENT_END";
    /**
     * Operation descriptor for Start Agent Trigger
     */
    public static final String START_AGENT_FAIL = "START_AGENT_FAIL";
    /**
     * Operation descriptor for Start Agent Trigger
     */
    public static final String START_AGENT_SUCCESS = "START_AGENT_SUCCESS";

    /**
     * Operation descriptor for Stop Agent Trigger
     */
    public static final String STOP_AGENT_TRIGGER = "STOP_AGENT_TRIGGER";
    /**
     * Operation descriptor for Stop Agent Trigger
     */
    public static final String STOP_AGENT_BEGIN = "STOP_AGENT_BEGIN";
    /**
     * Operation descriptor for Stop Agent Trigger
     */
    public static final String STOP_AGENT_END = "STOP_AGENT_END";
    /**
     * Operation descriptor for Stop Agent Trigger
     */
    public static final String STOP_AGENT_FAIL = "STOP_AGENT_FAIL";
    /**
     * Operation descriptor for Stop Agent Trigger
     */
    public static final String STOP_AGENT_SUCCESS = "STOP_AGENT_SUCCESS";
    /**
     * Operation descriptor for Stop Agent Trigger
     */
    public static final String STOP_AGENT_NOTACTIVE = "STOP_AGENT_NOTACTIVE";


    /**
     * Operation descriptor for Authentication
     */
    public static final String AUTHEN_SERVER_BEGIN = "AUTHEN_SERVER_BEGIN";
    /**
     * Operation descriptor for Authentication
     */
    public static final String AUTHEN_SERVER_END = "AUTHEN_SERVER_END";
    /**
     * Operation descriptor for Authentication
     */
    public static final String AUTHEN_SERVER_FAIL = "AUTHEN_SERVER_FAIL";
    /**
     * Operation descriptor for Authentication
     */
    public static final String AUTHEN_SERVER_SUCCESS = "AUTHEN_SERVER_SUCCESS";

    public static final String TOOL_FAIL_ILLEGAL_ARG =  "TOOL_FAIL_ILLEGAL_ARG";
    public static final String TOOL_FAIL_INVALID_AUTHEN =  "TOOL_FAIL_INVALID_AUTHEN";
    public static final String TOOL_FAIL_SERVICE_FAILURE =  "TOOL_FAIL_SERVICE_FAILURE";
    public static final String TOOL_FAIL_SERVICE_UNAVAILABLE =  "TOOL_FAIL_SERVICE_UNAVAILABLE";
    public static final String TOOL_FAIL_TIME_OUT_EXPIRED = "TOOL_FAIL_TIME_OUT_EXPIRED";
    public static final String TOOL_SUCEESS = "TOOL_SUCEESS";

    public static final String TOOL_UPDATE_BEGIN = "AGENT_UPDATE_BEGIN";
    /**
     * This value is a prefix of every more specific update failure value below. Prefix matching on
     * it would therefore also catch all of them.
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
    public static final String TOOL_UPDATE_SUCCESS = "TOOL_UPDATE_SUCCESS";

    // Tool status codes
    public static final String TOOL_BEGIN = "TOOL_BEGIN";
    public static final String TOOL_FAIL = "TOOL_FAIL";
    /**
     * A different string from TOOL_SUCEESS above, so the two never compare equal.
     */
    public static final String TOOL_SUCCESS = "TOOL_SUCCESS";
    public static final String TOOL_END = "TOOL_END";

    // agent manager client status codes
    public static final String TOOL_AUTHEN_SERVER_BEGIN = "TOOL_AUTHEN_SERVER_BEGIN";
    public static final String TOOL_AUTHEN_SERVER_FAIL = "TOOL_AUTHEN_SERVER_FAIL";
    public static final String TOOL_AUTHEN_SERVER_SUCCESS = "TOOL_AUTHEN_SERVER_SUCCESS";
    public static final String TOOL_AUTHEN_SERVER_END = "TOOL_AUTHEN_SERVER_END";
    /**
     * Each tool operation repeats the four phases in the order BEGIN, FAIL, SUCCESS, END.
     */
    public static final String TOOL_RESTART_AGENT_BEGIN = "TOOL_RESTART_AGENT_BEGIN";
    public static final String TOOL_RESTART_AGENT_FAIL = "TOOL_RESTART_AGENT_FAIL";
    public static final String TOOL_RESTART_AGENT_SUCCESS = "TOOL_RESTART_AGENT_SUCCESS";
    public static final String TOOL_RESTART_AGENT_END = "TOOL_RESTART_AGENT_END";
    public static final String TOOL_SET_COMM_IP_BEGIN = "TOOL_SET_COMM_IP_BEGIN";
    public static final String TOOL_SET_COMM_IP_FAIL = "TOOL_SET_COMM_IP_FAIL";
    public static final String TOOL_SET_COMM_IP_SUCCESS = "TOOL_SET_COMM_IP_SUCCESS";
    public static final String TOOL_SET_COMM_IP_END = "TOOL_SET_COMM_IP_END";
    public static final String TOOL_START_AGENT_BEGIN = "TOOL_START_AGENT_BEGIN";
    public static final String TOOL_START_AGENT_FAIL = "TOOL_START_AGENT_FAIL";
    public static final String TOOL_START_AGENT_SUCCESS = "TOOL_START_AGENT_SUCCESS";
    public static final String TOOL_START_AGENT_END = "TOOL_START_AGENT_END";
    public static final String TOOL_STOP_AGENT_BEGIN = "TOOL_STOP_AGENT_BEGIN";
    public static final String TOOL_STOP_AGENT_FAIL = "TOOL_STOP_AGENT_FAIL";
    public static final String TOOL_STOP_AGENT_SUCCESS = "TOOL_STOP_AGENT_SUCCESS";
    /**
     * Only the stop operation has an extra NOTACTIVE outcome, matching STOP_AGENT_NOTACTIVE.
     */
    public static final String TOOL_STOP_AGENT_NOTACTIVE = "TOOL_STOP_AGENT_NOTACTIVE";
    public static final String TOOL_STOP_AGENT_END = "TOOL_STOP_AGENT_END";
 

}
