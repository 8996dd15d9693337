/*
 * Controls an agent on a target system through configured commands: authenticating a server,
 * setting the communication address, checking whether the agent is active, and starting, stopping
 * or restarting it. Commands and output patterns are read from configuration when the object is
 * built. Each operation runs one command and turns group 1 of its pattern's match into a boolean
 * through the inherited parseBooleanResult. Only authenticateServer and setCommIP change the
 * command before sending it, both by filling the inherited ipPattern.
 */
package com.hp.sanmgr.cs.deploy.toolkit.tools;

import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.toolkit.ServiceControl;
import com.hp.sanmgr.cs.deploy.toolkit.ToolDescription;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.util.regex.Pattern;

/**
 * Base class of all ServiceControl based tools.
 *
 * @see ServiceControl
 */
public abstract class AbstractServiceControl extends DefaultTool
                                                 implements ServiceControl {


    /**
     * Configuration keys handed to getCommand and getCommandPattern to find each operation's
     * command and output pattern.
     */
    public static final String AUTHENTICATE = "AUTHENTICATE";
    public static final String IS_ACTIVE    = "IS_ACTIVE";
    public static final String RESTART_AGENT = "RESTART_AGENT";
    public static final String START_AGENT  = "START_AGENT";
    public static final String STOP_AGENT   = "STOP_AGENT";
    public static final String SET_COMM_IP  = "SET_COMM_IP";

    /**
     * Field initializers run right after the superclass constructor returns and before the
     * constructor body. These two lookups therefore see the same configuration as the assignments
     * below.
     */
    protected String authenticateCommand = getCommand(AUTHENTICATE, false);
    protected String isActiveCommand;
    protected String restartAgentCommand;
    protected String stopAgentCommand;
    protected String startAgentCommand;
    protected String setCommIpCommand;

    protected Pattern authenticatePattern = getCommandPattern(AUTHENTICATE);
    protected Pattern isActivePattern;
    protected Pattern restartAgentPattern;
    protected Pattern startAgentPattern;
    protected Pattern stopAgentPattern;
    protected Pattern setCommIpPattern;


    /**
     * Constructor.
     *
     * @param aToolDescription
     * @param aPriority
     * @param aTimeout
     */
    public AbstractServiceControl(ToolDescription aToolDescription, int aPriority,
                                    long aTimeout,ConnectionService aConnectionService,
                                    EventService anEventService,
                                    LoggingService aLoggingService,
                                    PropertyDB aConfig) {
        // The superclass must be built first because each lookup below goes through it.
        super(aToolDescription, aPriority, aTimeout,aConnectionService,
              anEventService,aLoggingService,aConfig);

        isActiveCommand  = getCommand(IS_ACTIVE, false);
        isActivePattern  = getCommandPattern(IS_ACTIVE);

        restartAgentCommand  = getCommand(RESTART_AGENT, false);
        restartAgentPattern  = getCommandPattern(RESTART_AGENT);

        stopAgentCommand  = getCommand(STOP_AGENT, false);
        stopAgentPattern  = getCommandPattern(STOP_AGENT);

        startAgentCommand  = getCommand(START_AGENT, false);
        startAgentPattern  = getCommandPattern(START_AGENT);

        setCommIpCommand = getCommand(SET_COMM_IP, false);
        setCommIpPattern = getCommandPattern(SET_COMM_IP);

    }

    /**
     * The server id is put where ipPattern matches in the authenticate command, and the answer is
     * read from group 1 of authenticatePattern.
     */
    public boolean authenticateServer(SystemEnvironment aSystem, String aServerId) throws IllegalArgumentException,
                                                                                          InvalidAuthenticationException,
                                                                                          ServiceFailureException,
                                                                                          ServiceNotAvailableException,
                                                                                          TimeOutExpiredException {

        String commandString = replaceString(authenticateCommand, ipPattern, aServerId);

        return parseBooleanResult(aSystem.getId(),aSystem.getLogin(),commandString,authenticatePattern,1);

    }

    public boolean setCommIP(SystemEnvironment aSystem, String aCommIp) throws IllegalArgumentException,
                                                                               InvalidAuthenticationException,
                                                                               ServiceFailureException,
                                                                               ServiceNotAvailableException,
                                                                               TimeOutExpiredException {

        // Uses the same ipPattern as authenticateServer, so both configured templates must mark
        // the value with the same token.
        String commandString = replaceString(setCommIpCommand,ipPattern,aCommIp);

        return parseBooleanResult(aSystem.getId(),aSystem.getLogin(),commandString,setCommIpPattern,1);

    }

    public boolean isAgentActive(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                                   InvalidAuthenticationException,
                                                                   ServiceFailureException,
                                                                   ServiceNotAvailableException,
                                                                   TimeOutExpiredException {

        // The status check and the restart, start and stop commands are all sent exactly as
        // configured, so any value they need must already be in the configured text.
        return parseBooleanResult(aSystem.getId(),aSystem.getLogin(),isActiveCommand,isActivePattern,1);

    }

    public boolean restartAgent(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                                  InvalidAuthenticationException,
                                                                  ServiceFailureException,
                                                                  ServiceNotAvailableException,
                                                                  TimeOutExpiredException {

        return parseBooleanResult(aSystem.getId(),aSystem.getLogin(),restartAgentCommand,restartAgentPattern,1);

    }

    public boolean startAgent(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                                 InvalidAuthenticationException,
                                                                 ServiceFailureException,
                                                                 ServiceNotAvailableException,
                                                                 TimeOutExpiredException {


        // Start and stop each have their own output pattern, so each can recognize success in its
        // own output format.
        return parseBooleanResult(aSystem.getId(),aSystem.getLogin(),startAgentCommand,startAgentPattern,1);

    }

    public boolean stopAgent(SystemEnvironment aSystem) throws IllegalArgumentException,
                                                               InvalidAuthenticationException,
                                                               ServiceFailureException,
                                                               ServiceNotAvailableException,
                                                               TimeOutExpiredException {

        return parseBooleanResult(aSystem.getId(),aSystem.getLogin(),stopAgentCommand,stopAgentPattern,1);

    }
}
