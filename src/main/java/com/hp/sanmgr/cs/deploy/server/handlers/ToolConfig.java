/*
 * Runs a chosen set of agent control operations on one system through the ServiceControl
 * administrative tool: stopping the agent, authenticating server ids, setting the communication
 * IP, starting and restarting. The constructor records which operations are wanted. begin calls
 * toolSystemControl, which builds a local ToolBundle subclass and returns the result of its
 * executeTool. That subclass overrides toolServiceControl to run each flagged step in a fixed
 * order. Each step logs begin, outcome and end messages, and on a false result calls fail() and,
 * when the abort flag is set, throws AbortedException at once; otherwise failures are folded into
 * one boolean that begin reports.
 */
package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.common.sequence.ConfigSequence;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.toolkit.ServiceControl;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This function handles basic tool based configuration and control
 * operations on an agent system.
 */
public class ToolConfig extends AbstractDeployContentHandler {

    /**
     * When true, any failed step throws AbortedException right after calling fail(), so the later
     * steps are skipped. When false, every flagged step runs and failures are reported only
     * through the returned boolean.
     */
    private boolean abort;
    /**
     * Each of these flags selects one step of toolServiceControl. The steps run in the order stop,
     * authenticate, set IP, start, restart, which is not the order the fields are declared in.
     */
    private boolean authenticateServer;
    private boolean setCommIp;
    private boolean startAgent;
    /**
     * Independent of startAgent and stopAgent; if several are true they all run, e.g. stop, then
     * start, then restart.
     */
    private boolean stopAgent;
    private boolean restartAgent;
    /**
     * Private copy of the caller's server ids, iterated by authenticate. It is read only when
     * authenticateServer is true but is created in every case.
     */
    private Collection serverIds;
    /**
     * Address passed as given to ServiceControl.setCommIP; read only when setCommIp is true.
     */
    private String commIp;

    /**
     * Constructor.
     *
     * @param system  The system to process.
     * @param loggingService   The logging service to use.
     * @param server  The deployment server used to manage the operation.
     * @param doAuthentication Whether or not authentication operation
     *                          should be performed.
     * @param aServerIds If doAuthentication is true, then this should
     *                   be a list of server IDs to authenticate.
     * @param doCommIp   Whether or not the communication IP setting should
     *                   be set.
     * @param aCommIp When doCommIp is true, this should be the communication address
     *                 to set in the agent.
     * @param doStartAgent Whether or not the agent should be started.
     * @param doRestartAgent Whether or not the agent should be restarted.
     * @param doStopAgent Whether or not the agent should be stopped.
     * @param abortOnFailure when true will cause the handler to abort
     *                       if the operation fails.
     */
    public ToolConfig(SystemEnvironment system, LoggingService loggingService,
            DeployServer server, boolean doAuthentication, Collection aServerIds,
            boolean doCommIp, String aCommIp, boolean doStartAgent,
            boolean doStopAgent, boolean doRestartAgent, boolean abortOnFailure ) {

        super(65536L, 1L, "Update agent installed packages",
            "Update agent installed packages", system, server, loggingService);

        setBundleName("com.hp.sanmgr.cs.deploy.common.warning.resources.AgentControl");
        
        abort = abortOnFailure;
        authenticateServer = doAuthentication;
        setCommIp = doCommIp;
        startAgent = doStartAgent;
        stopAgent = doStopAgent;
        restartAgent = doRestartAgent;
        // Copying through the LinkedList constructor requires aServerIds to be non-null even when
        // doAuthentication is false, otherwise it throws NullPointerException. Later changes to
        // the caller's collection are not seen here.
        serverIds = new LinkedList( aServerIds );
        commIp = aCommIp;

    }

    /**
     * Initiates the main body of the system processing.
     *
     * @see com.hp.sanmgr.cs.harvester.handlers.Handler#begin
     */
    public void begin() throws AbortedException {

        logMessage( 5, 0, "TOOL_BEGIN",
            "Tool based agent configuration and control operations for system '"
                    + getSystem().getId() + "' beginning." );
        
        // advanceStage runs whether or not the operations succeeded, before the outcome is logged.
        // An AbortedException thrown inside toolSystemControl skips it.
        boolean success = toolSystemControl();
        advanceStage();

        if (!success) {
            logMessage( 1, 2,
                "TOOL_FAIL",
                "A critical failure has occurred while performing agent " +
                "configuration and control operations on system '" +
                getSystem().getId() + "' using the administrative " +
                "tools.");
            // The inner steps already call fail() for their own failures, so a failed run can
            // reach fail() more than once.
            fail();
            // With abort false the failure is only logged and recorded, and begin returns
            // normally.
            if (abort) {
                throw new AbortedException("Failed to configure system");
            }
        } else {
            logMessage( 5, 0,
                "TOOL_SUCCESS",
                "Agent configuration and control operations for system '" +
                getSystem().getId() + "' were performed successfully." );
        }
    
        logMessage( 5, 0, "TOOL_END",
            "Tool based agent configuration and control operations for system '"
                    + getSystem().getId() + "' has completed." );
    }

    /**
     * Performs the main operation of this object. This method runs the
     * requested service control operations on the system's agent using
     * the administrative tools.
     * 
     * @return true on success. Otherwise false will be returned on failure if
     *   the abortOnFailure property is set to false.
     * 
     * @throws AbortedException thrown when the operation fails if the
     *   abortOnFailure property is set to true.
     */
    protected boolean toolSystemControl() throws AbortedException
    {
       boolean success;
        
       // Declared as a local class so the step methods can read the enclosing handler's flags,
       // commIp and serverIds and call its logMessage and fail directly.
       class AgentControlTool extends ToolBundle {

            public AgentControlTool() {
                    // The first argument names the ServiceControl tool type; the other strings are
                    // message keys passed through to ToolBundle.
                    super( "ServiceControl",
                      "TOOL_UPDATE_FAIL_NO_TOOLS",
                      "TOOL_UPDATE_FAIL_INVALID_AUTHEN",
                      "TOOL_UPDATE_FAIL_INVALID_TOOL",
                      "TOOL_UPDATE_FAIL_SERVICE_FAILURE",
                      "TOOL_UPDATE_FAIL_SERVICE_UNAVAILABLE",
                      "TOOL_UPDATE_FAIL_TIME_OUT_EXPIRED",
                      "TOOL_UPDATE_FAIL",
                      "TOOL_FAIL_ILLEGAL_ARG",
                      "TOOL_FAIL_INVALID_AUTHEN",
                      "TOOL_FAIL_SERVICE_FAILURE",
                      "TOOL_FAIL_SERVICE_UNAVAILABLE",
                      "TOOL_FAIL_TIME_OUT_EXPIRED",
                      "TOOL_SUCEESS" );
            }

            /**
             * Authenticates one or more servers so that they may
             * communicate with the agent.
             *
             * @return true if all specified servers were successfully
             *  authenticated, and false if some failure occurs.
             */
            private boolean authenticate( ServiceControl tool ) throws AbortedException,
                    IllegalArgumentException, InvalidAuthenticationException,
                    ServiceFailureException, ServiceNotAvailableException,
                    TimeOutExpiredException {

                String serverId;
                // Starts true, so an empty serverIds list counts as success. A single rejected id
                // clears it, but the loop still tries every remaining id.
                boolean success = true;

                Iterator iteration = serverIds.iterator();
                while( iteration.hasNext() ) {                    
                    // The cast requires every element to be a String; any other type throws
                    // ClassCastException.
                    serverId = (String)iteration.next();
                    // Try to authenticate the server.
                    if (tool.authenticateServer(getSystem(), serverId)) {
                        loggingService.log( 6, "Authenticated '" +
                           serverId +"' on system '" + getSystem().getId() + "'.");
                    } else {
                        loggingService.log( 3, "Failed to " +
                           "authenticate '" + serverId + "' on system '" +
                           getSystem().getId() + "'.");
                        success = false;
                    }
                }

                return success;
            }

            /**
             * Wraps authenticate with begin, outcome and end log messages. A false result calls
             * fail() and, with abort set, throws before the end message is logged. Exceptions
             * raised by the tool propagate unchanged.
             */
            private boolean authenticateServer( ServiceControl tool ) throws AbortedException,
                    IllegalArgumentException, InvalidAuthenticationException,
                    ServiceFailureException, ServiceNotAvailableException,
                    TimeOutExpiredException {

               boolean success = true;
                
                logMessage( 5, 0,
                    "TOOL_AUTHEN_SERVER_BEGIN",
                    "Attempting to authenticate server to communicate with " +
                    "agent on system '" + getSystem().getId() + "'." );

                if (!authenticate(tool)) {
                    logMessage( 1, 2,
                        "TOOL_AUTHEN_SERVER_FAIL",
                        "Failed authenticate server for communication with" +
                        " agent on system '" + getSystem().getId() + "'." );             
                    success = false;
                    fail();
                    if (abort ) {
                        throw new AbortedException("Failed to authenticate server");
                    }

                } else {
                    logMessage( 5, 0,
                        "TOOL_AUTHEN_SERVER_SUCCESS",
                        "Successfully updated agent to allow server to " +
                        "communicate with agent on system '" +
                        getSystem().getId() + "'." );
                }

                logMessage( 5, 0,
                    "TOOL_AUTHEN_SERVER_END",
                    "Completed attempt to authenticate server to communicate " +
                    "with agent on system '" + getSystem().getId() + "'." );

                return success;
            }

            /**
             * Same pattern as authenticateServer around ServiceControl.restartAgent; it does not
             * check first whether the agent is running.
             */
            private boolean restartAgent( ServiceControl tool ) throws AbortedException,
                    IllegalArgumentException, InvalidAuthenticationException,
                    ServiceFailureException, ServiceNotAvailableException,
                    TimeOutExpiredException {

               boolean success = true;
                
                logMessage( 5, 0,
                    "TOOL_RESTART_AGENT_BEGIN",
                    "Attempting to restart agent on system '" +
                    getSystem().getId() + "'." );

                if (!tool.restartAgent(getSystem())) {
                    logMessage( 1, 2,
                        "TOOL_RESTART_AGENT_FAIL",
                        "Attempt to restart the agent on system '" +
                        getSystem().getId() +
                        "' failed. Check the log files on the agent " +
                        "for more details." );
                    success = false;
                    fail();
                    if (abort) {
                        throw new AbortedException("Failed to restart system");
                    }

                } else {
                logMessage( 5, 0,
                        "TOOL_RESTART_AGENT_SUCCESS",
                        "Successfully restarted agent on system '" +
                        getSystem().getId() + "'." );
                }

                logMessage( 5, 0,
                    "TOOL_RESTART_AGENT_END",
                    "Completed attempt to restart agent on system '" +
                    getSystem().getId() + "'." );

                return success;
            }

            /**
             * Same pattern around ServiceControl.setCommIP, sending commIp exactly as it was given
             * to the constructor.
             */
            private boolean setCommIp( ServiceControl tool ) throws AbortedException,
                    IllegalArgumentException, InvalidAuthenticationException,
                    ServiceFailureException, ServiceNotAvailableException,
                    TimeOutExpiredException {

               boolean success = true;
                
                logMessage( 5, 0,
                    "TOOL_SET_COMM_IP_BEGIN",
                    "Attempting to configure communication IP for agent on system '" +
                    getSystem().getId() + "'." );

                if (!tool.setCommIP(getSystem(), commIp)) {
                    logMessage( 1, 2,
                        "TOOL_SET_COMM_IP_FAIL",
                        "Attempt to configure communication IP for agent on system '" +
                        getSystem().getId() + "' failed. Check the log files " +
                        "on the agent for more details." );
                    success = false;
                    fail();
                    if (abort) {
                        throw new AbortedException("Failed to configure system");
                    }

                } else {
                logMessage( 5, 0,
                        "TOOL_SET_COMM_IP_SUCCESS",
                        "Successfully configured the communication IP for agent on system '" +
                        getSystem().getId() + "'." );
                }

                logMessage( 5, 0,
                    "TOOL_SET_COMM_IP_END",
                    "Completed attempt to configure communication IP for agent on system '" +
                    getSystem().getId() + "'." );

                return success;
            }

            /**
             * Same pattern around ServiceControl.startAgent, with no prior check of whether the
             * agent is running.
             */
            private boolean startAgent( ServiceControl tool ) throws AbortedException,
                    IllegalArgumentException, InvalidAuthenticationException,
                    ServiceFailureException, ServiceNotAvailableException,
                    TimeOutExpiredException {

               boolean success = true;
                
                logMessage( 5, 0,
                    "TOOL_START_AGENT_BEGIN",
                    "Attempting to start agent on system '" +
                    getSystem().getId() + "'." );

                if (!tool.startAgent(getSystem())) {
                    logMessage( 1, 2,
                        "TOOL_START_AGENT_FAIL",
                        "Attempt to start the agent on system '" +
                        getSystem().getId() + "' failed. Check the log files " +
                        "on the agent for more details." );
                    success = false;
                    fail();
                    if (abort) {
                        throw new AbortedException("Failed to start agent");
                    }

                } else {
                logMessage( 5, 0,
                        "TOOL_START_AGENT_SUCCESS",
                        "Successfully started agent on system '" +
                        getSystem().getId() + "'." );
                }

                logMessage( 5, 0,
                    "TOOL_START_AGENT_END",
                    "Completed attempt to start agent on system '" +
                    getSystem().getId() + "'." );

                return success;
            }

            /**
             * Unlike the other steps, this one queries isAgentActive first and calls stopAgent
             * only on an active agent. An inactive agent is logged and counted as success, so
             * stopping an agent that is already stopped never fails or aborts.
             */
            private boolean stopAgent( ServiceControl tool ) throws AbortedException,
                    IllegalArgumentException, InvalidAuthenticationException,
                    ServiceFailureException, ServiceNotAvailableException,
                    TimeOutExpiredException {

               boolean success = true;
                
                logMessage( 5, 0,
                    "TOOL_STOP_AGENT_BEGIN",
                    "Attempting to stop agent on system '" +
                    getSystem().getId() + "'." );

                boolean isActive = tool.isAgentActive(getSystem());

                if (isActive) {
                    loggingService.log( 5,
                        "Stopping agent on system '" + getSystem() +
                        "' using tool '" + tool + "'.");

                    if (!tool.stopAgent(getSystem())) {
                        logMessage( 1, 2,
                            "TOOL_STOP_AGENT_FAIL",
                            "A critical failure has occurred while attempting to " +
                            "stop the agent on system '" +
                            getSystem().getId() + "'. The agent failed to stop " +
                            "correctly." );
                        success = false;
                        fail();
                        if (abort) {
                            throw new AbortedException("Failed to stop agent");
                        }
                    } else {
                        // Log a message that the agent has been stopped.
                        logMessage( 5, 0,
                            "TOOL_STOP_AGENT_SUCCESS",
                            "Agent on system '" + getSystem().getId() +
                            "' was successfully shutdown." );
                    }
                } else {
                    // Log a message indicating that the agent was not running.
                    logMessage( 5, 0,
                        "TOOL_STOP_AGENT_NOTACTIVE",
                        "Agent is currently not running on system '" +
                        getSystem().getId() + "'. Agent will not be " +
                        "stopped." );
                }

                logMessage( 5, 0,
                    "TOOL_STOP_AGENT_END",
                    "Attempt to stop agent on system '" +
                    getSystem().getId() + "' has completed." );

                return success;
            }

            /**
             * Runs the selected steps as stop, authenticate, set communication IP, start, restart,
             * so when both stop and start are requested the agent is stopped, reconfigured and
             * then started. Each call is guarded by its flag through short-circuit &&, so
             * unselected steps are never invoked. The result is true only if no selected step
             * returned false; e.g. stop failing and start succeeding gives false.
             */
            protected boolean toolServiceControl( ServiceControl tool )
                     throws AbortedException, IllegalArgumentException,
                             InvalidAuthenticationException,
                             ServiceFailureException,
                             ServiceNotAvailableException,
                             TimeOutExpiredException {

                loggingService.log( 5,
                    "Attempting agent service control and configuration on " +
                    "system '" + getSystem().getId() + "' using tool '" +
                    tool + "'.");

                boolean success = true;

                if (stopAgent && !stopAgent(tool)) {
                    success = false;
                }

                if (authenticateServer && !authenticateServer(tool)) {
                    success = false;
                }

                if (setCommIp && !setCommIp(tool)) {
                    success = false;
                }

                if (startAgent && !startAgent(tool)) {
                    success = false;
                }

                if (restartAgent && !restartAgent(tool)) {
                    success = false;
                }

                return success;
            }

        }


        // A new bundle is built on each call, and the result of its executeTool goes back to begin
        // unchanged.
        AgentControlTool toolBundle = new AgentControlTool();
        success = toolBundle.executeTool();

        return success;
    }

    /**
     * @see DeployContentHandler#createSequence
     */
    public Sequence createSequence() {
        return new ConfigSequence();
    }


    /**
     * Retrieves a textual description for this object.
     *
     * @return A string describing this object.
     */
    public String toString() {
        // Builds one sentence per selected operation in the order authenticate, IP, start, stop,
        // restart, which differs from the order toolServiceControl runs them. With no flags set it
        // returns an empty string.
        StringBuffer buffer = new StringBuffer();

        if (authenticateServer) {
            // serverIds is rendered by the list's own toString, e.g. "[a, b]".
            buffer.append("Authenticate system(s) '" + serverIds +
                "' on system '" + getSystem().getId() +
                "' via administrative tools. ");   
        }

        if (setCommIp) {
            buffer.append("Configure communication IP address on system '" +
                getSystem().getId() + "' to be '" + commIp + "' via " +
                "administrative tools. ");
        }

        if (startAgent) {
            buffer.append("Start agent on system '" + getSystem().getId()
                + "' via administrative tools. ");
        }

        if (stopAgent) {
            buffer.append("Stop agent on system '" + getSystem().getId()
                + "' via administrative tools if currently active. ");
        }

        if (restartAgent) {
                buffer.append("Restart agent on system '" + getSystem().getId()
                    + "' via administrative tools. ");
        }

        return buffer.toString();
    }
}
