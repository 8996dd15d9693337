/*
 * Runs one deployment step that configures the agent on a single target system. It can add or
 * remove the system's addresses in the server's authorized-client list, then stop the agent, force
 * framework mode, push configuration objects, set domain names and restart it. The constructor
 * turns the caller's flags and lists into fields, and begin() runs the enabled steps in that fixed
 * order and combines their results. Each agent-side step wraps its remote call in a private
 * AgentAction subclass, runs it through executeAgentActions, and logs begin, success or failure,
 * and end messages. On failure a step calls fail(), and when abort is set it throws
 * AbortedException, so no later step runs.
 */
package com.hp.sanmgr.cs.deploy.server.handlers;

import com.hp.sanmgr.cs.cfg.framework.Configurable;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.FailedPersistanceOperationException;
import com.hp.sanmgr.cs.deploy.agent.ServiceControlIF;
import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.config.Agent;
import com.hp.sanmgr.cs.deploy.common.sequence.ConfigSequence;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.server.DeployServer;
import com.hp.sanmgr.cs.deploy.server.ServerConfiguration;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.util.AbortedException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This handler provides the capability to configure
 * the agent.
 */
public class AgentConfig extends AbstractDeployContentHandler {
    /** leave the system's client authorization on the server unchanged */
    public final static int NO_SERVER_AUTHENICATION = 0;
    /** add the system as a known client */
    public final static int ADD_SERVER_AUTHENICATION = 1;
    /** remove the system as a known client */
    public final static int REMOVE_SERVER_AUTHENICATION = 2;
    /** Whether to abort the deployment on failing to configure agent. */
    private boolean abort;

    /**
     * Whether to change the system's authorization on the server.
     */
    private boolean authenticateAgentOnServer;

    /**
     * Whether to stop the agent.
     */
    private boolean stopAgent;

    /**
     * Whether to restart the agent.
     */
    private boolean restartAgent;

    /**
     * Whether to place the agent into framework mode.
     */
    private boolean agentFramework;
    
    /**
     * Configuration to send to the agent.
     */
    private List agentConfiguration;

    /**
     * Whether the system is added to (true) or removed from (false)
     * the authorized clients.
     */
    private boolean addSystem;
    /**
     * Domain names to set on the agent.
     */
    private List domainNames; 
    /**
     * Whether the domain names are appended to the agent's current ones.
     */
    private boolean appendDomainNames;

    /**
     * Constructor.
     */
    public AgentConfig(SystemEnvironment systemEnvironemnt,
                          LoggingService loggingService,
                          DeployServer deployServer,
                          int authenticateAgent,
                          boolean agentFrameworkMode,
                          boolean doAgentStop,
                          boolean doRestart,
                          List agentConfiguration,
                          boolean abort,
                          List agentDomainNames,
                          boolean appendAgentDomainNames) {

        // initialize the super class
        super(65536l, 1l,
              "Update agent installed packages",
              "Update agent installed packages",
              systemEnvironemnt,
              deployServer,
              loggingService);

        // The message keys passed to logMessage, such as CONFIG_AGENT_FAIL and STOP_AGENT_BEGIN,
        // and the AGENT_* keys given to each AgentAction are looked up in this bundle, so a new
        // key used here needs an entry there.
        setBundleName("com.hp.sanmgr.cs.deploy.common.warning.resources.AgentControl");

        agentFramework = agentFrameworkMode;
        stopAgent = doAgentStop;
        restartAgent = doRestart;
        // The caller's list is copied, so later changes to it do not alter what begin() sends. A
        // null list throws NullPointerException here. begin() skips the configuration step when
        // the copy is empty.
        this.agentConfiguration = new LinkedList(agentConfiguration);
        this.abort = abort;

        // Maps the three-way authorization constant onto two booleans: authenticateAgentOnServer
        // says whether to touch the server at all, and addSystem picks add or remove. Any other
        // int matches no branch, so both fields keep their default false and the server is left
        // unchanged, as with NO_SERVER_AUTHENICATION.
        if (authenticateAgent == NO_SERVER_AUTHENICATION) {
            authenticateAgentOnServer = false;
            addSystem = false;
        } else if (authenticateAgent == ADD_SERVER_AUTHENICATION) {
            authenticateAgentOnServer = true;
            addSystem = true;
        } else if (authenticateAgent == REMOVE_SERVER_AUTHENICATION) {
            authenticateAgentOnServer = true;
            addSystem = false;
        }

        // Copied for the same reason as the configuration list. An empty list disables the
        // domain-name step in begin(), and a null list throws NullPointerException.
        domainNames = new ArrayList(agentDomainNames); 
        appendDomainNames = appendAgentDomainNames;
    }

    /**
     * Return a set containing all system IPs in the
     * system ID plus possibly the CommIP.
     */
    private Set allIpAddresses(SystemEnvironment systemEnv) {
        // The returned set always holds the system's own ID. It may also hold the CommIP property
        // and every address its host name resolves to. Because it is a HashSet, entries that
        // SystemId treats as equal collapse into one.
        SystemId id = systemEnv.getId(); 
        Set allAddresses = new HashSet();

        String commIP = (String) systemEnv.getProperties().get("CommIP");
        
        // A missing CommIP property just skips this branch. An unparsable one is dropped through
        // the caught NumberFormatException, so a bad property never blocks authorization of the
        // other addresses.
        if (commIP != null) {
            try {
                byte[] address = CommonParser.parseIpAddress(commIP);
                allAddresses.add(new SystemId(address));
            } catch (NumberFormatException easyToContinue) {
                // an unparsable CommIP is ignored
            }
        }

        // include the system's own ID
        allAddresses.add(id);

        // add any IPs of the host names
        if (id.isHostNameSet()) {
            try {
                // Host-name resolution can return several addresses. For example, a name with two
                // A records plus a parsable CommIP gives up to four SystemIds together with the ID
                // itself. If resolution fails, the error is logged and the set is still returned
                // without those addresses.
                InetAddress[] addresses = InetAddress.getAllByName(id.getHostName());

                for (int i = 0; i < addresses.length; i++) {
                    byte[] address = addresses[i].getAddress();
                    allAddresses.add(new SystemId(address));
                }
            } catch (UnknownHostException e) {
                loggingService.log(3,
                                   "Failed to resolve host name '" +
                                   id.getHostName() + "'.");
                loggingService.log(7,
                                   "Related exception:", e);
            }
        }

        return allAddresses;
    }

    /**
     * Configure the server for the system.
     */
    private boolean authenticateAgentOnServer() throws AbortedException {
        boolean success = false;
        // Adds or removes, as one call, every address from allIpAddresses in the server's
        // authorized-client list, so the server knows the agent by any address it may connect
        // from.
        ServerConfiguration serverConfiguration =
            getDeployServer().getServerConfiguration();

        // Addresses are gathered once, before the add/remove branch, so both branches work on the
        // same set.
        Set allIps = allIpAddresses(getSystem());

        // Add the system as a known client
        if (addSystem) {
            if (serverConfiguration.addAuthorizedClient(allIps)) {
                logMessage(5, 0,
                           "CONFIG_SERVER_ADD_SUCCESS",
                           "Successfully added system '" +
                           getSystem().getId() +
                           "' to authorized clients " +
                           "on server.");
                           
                success = true;
            } else {
                logMessage(5, 0,
                           "CONFIG_SERVER_ADD_FAIL",
                           "A critical failure has occurred. Failed to add system '" +
                           getSystem().getId() +
                           "' to list of " +
                           "servers authorized to communicate with server.");
                // With abort false, the failure is recorded through fail() and the method returns
                // false. begin() then folds that false into its overall result.
                fail();

                if (abort) {
                    throw new AbortedException("Failed to add system to " +
                                               "authorized clients list");
                }
            }
        } else { // Remove the system as a known client.
            if (serverConfiguration.removeAuthorizedClient(allIps)) {
                logMessage(5, 0,
                           "CONFIG_SERVER_REMOVE_SUCCESS",
                           "Successfully removed system '" +
                           getSystem().getId() +
                           "' from authorized clients " +
                           "on server.");
                success = true;
            } else {
                logMessage(5, 0,
                           "CONFIG_SERVER_REMOVE_FAIL",
                           "A critical failure has occurred. Failed to remove system '" +
                           getSystem().getId() +
                           "' from the list of " +
                           "servers authorized to communicate with server.");
                fail();
                if (abort) {
                    throw new AbortedException("Failed to remove system from " +
                                               "authorized clients list");
                }
            }
        }

        // Returns true only when the chosen add or remove call on the server configuration
        // reported success.
        return success;
    }

    /**
     * Run all requested configuration steps on the system.
     */
    public void begin() throws AbortedException {
        boolean success = true;
        // Advances the handler's stage once before any step runs. configureAgent advances it again
        // when that step runs.
        advanceStage();

        loggingService.log(5,
                           "Attempting to configure system '" +
                           getSystem().getId() + "'.");

        // Each step is called before "&& success", not after it. If the order were reversed,
        // short-circuiting would skip every later enabled step after the first failure. As
        // written, every enabled step runs, unless abort is set, in which case the failing step
        // throws and ends begin() at once.
        if (authenticateAgentOnServer) {
            success = authenticateAgentOnServer() && success;
        }

        if (stopAgent) { // Agent stop.
            success = stopAgent() && success;
        }

        if (agentFramework) { // Agent framework command.
            success = agentFrameworkMode() && success;
        }

        // Steps run in this order: server authorization, stop, framework mode, configuration,
        // domain names, restart. Stopping before and restarting after the configuration pushes
        // keeps those pushes between the two service-control calls.
        if (agentConfiguration.size() > 0) {
            success = configureAgent(agentConfiguration) && success;
        }

        if (domainNames.size() > 0) {
            success = configureAgentDomains(domainNames, appendDomainNames) && success;
        }
        if (restartAgent) { // agent restart.
            success = restartAgent() && success;
        }

        // Example: stop succeeds but one configuration fails. success becomes false,
        // configureAgent has already called fail(), and here the overall failure is logged and
        // fail() is called again. With abort set, configureAgent has already thrown, so this block
        // is reached only when abort is false.
        if (!success) {
            loggingService.log(3,
                               "Failed to configure agent on system '" + 
                               getSystem().getId() + "'.");

            fail();

            if (abort) {
                throw new AbortedException("Failed to configure agent.");
            }
        } else {
            loggingService.log(5,
                               "Completed configuration of agent on " +
                               "system '" + getSystem().getId() + "'.");
        }
    }

    private boolean configureAgent(List configuration) throws AbortedException {
        Iterator iterator;
        
        boolean success = true;

        logMessage(5, 0,
                   "CONFIG_AGENT_BEGIN",
                   "Attempting to configure agent on system '" +
                   getSystem().getId() + "'.");

        advanceStage();

        // Attempt to send the configuration to the agent.
        // Construct a ConfigAgent containing only one configuration per instance
        iterator = configuration.iterator();
        // Each Configuration gets its own single-item ConfigAgent and its own executeAgentActions
        // run. A connection or agent error on one item therefore does not stop the others from
        // being attempted.
        while (iterator.hasNext()) {
            Configuration config = (Configuration) iterator.next();
            List singleConfig = new LinkedList(); 
            singleConfig.add(config);
            ConfigAgent agentAction = new ConfigAgent(singleConfig);
            
            ActionResult configAgentResult = agentAction.executeAgentActions(false);

            // For example, with three configurations where only the second fails, all three are
            // still sent, success ends false, and the FAIL message and fail() follow once after
            // the loop, not once per item.
            if (!configAgentResult.isSuccessful()) {
                loggingService.log(3,
                                   "Failed to send configuration '" + config
                                   + "' to agent");
                success = false;
            }
        }

        // An empty configuration list leaves success true and logs success without contacting the
        // agent. begin() avoids that case by calling only when the list has entries.
        if (success) {
            logMessage(5, 0,
                       "CONFIG_AGENT_SUCCESS",
                       "Successfully sent configuration to agent on system '" +
                       getSystem().getId() + "'.");
        } else {
            logMessage(1, 2,
                       "CONFIG_AGENT_FAIL",
                       "A critical failure has occurred. Some or all configuration "
                       + "information could not be sent to the agent "
                       + "on system '" + getSystem().getId() + "'.");
            fail();

            if (abort) {
                throw new AbortedException("Failed to send all configuration to agent.");
            }
        }

        logMessage(5, 0,
                   "CONFIG_AGENT_END",
                   "Completed attempt to configure agent on system '" +
                   getSystem().getId() + "'.");

        return success;

    }

    private boolean configureAgentDomains(List agentDomainNames, boolean appendAgentDomainNames)
            throws AbortedException {
        boolean success = true; 

        logMessage(5, 0, "CONFIG_AGENT_BEGIN",
                    "Attempting to configure agent on system '" + getSystem().getId() + "'.");

        // All domain names go in one action. SetDomainNamesAgent decides on the agent side whether
        // to merge with the names already there.
        SetDomainNamesAgent agentAction = new SetDomainNamesAgent(agentDomainNames,
            appendAgentDomainNames);
        ActionResult configAgentResult = agentAction.executeAgentActions(false);

        if (configAgentResult.isSuccessful()) {
            logMessage(5, 0, "CONFIG_AGENT_SUCCESS",
                "Successfully sent configuration to agent on system '" + getSystem().getId() +
                "'.");
        } else {
            logMessage(1, 2, "CONFIG_AGENT_FAIL",
                "A critical failure has occurred. Some or all configuration "
                    + "information could not be sent to the agent "
                    + "on system '" + getSystem().getId() + "'.");
            fail();

            if (abort) {
                throw new AbortedException("Failed to send all configuration to agent.");
            }
        }

        logMessage(5, 0,
                   "CONFIG_AGENT_END",
                   "Completed attempt to configure agent on system '" +
                   getSystem().getId() + "'.");

        // The same result object that chose the log branch gives the return value, so the logged
        // outcome and the returned outcome always agree.
        return configAgentResult.isSuccessful();
    }
            
    /**
     * Return the initial sequence for this content handler.
     *
     * @return the sequence that this content handler should use.
     */
    public Sequence createSequence() {
        // A new ConfigSequence is built on each call, so callers do not share one sequence
        // instance.
        return new ConfigSequence();
    }

    /**
     * Command the agent on the given system into deploy agent
     * framework mode.
     */
    private boolean agentFrameworkMode() throws AbortedException {
        final FrameworkAgent frameworkAction = new FrameworkAgent();

        logMessage(5, 0,
                   "FRAMEWORK_AGENT_BEGIN",
                   "Attempting to place agent on system '" +
                   getSystem().getId() + "' into framework mode.");

        // Passes true to executeAgentActions, as restartAgent does. stopAgent and the
        // configuration steps pass false.
        final ActionResult frameworkAgentResult =
            frameworkAction.executeAgentActions(true);

        if (frameworkAgentResult.isSuccessful()) {
            logMessage(5, 0,
                       "FRAMEWORK_AGENT_SUCCESS",
                       "Successfully placed agent on system '" +
                       getSystem().getId() + "' into framework mode.");
        } else {
            logMessage(1, 2,
                       "FRAMEWORK_AGENT_FAIL",
                       "A critical failure has occurred. The agent " +
                       "on system '" + getSystem().getId() +
                       "' has failed to go into " +
                       "framework mode.");
            fail();

            if (abort) {
                throw new AbortedException("Failed to set agent into " +
                                           "framework mode.");
            }
        }

        logMessage(5, 0,
                   "FRAMEWORK_AGENT_END",
                   "Completed attempt to place agent on system '" +
                   getSystem().getId() + "' into framework mode.");

        // Returns the action's success flag. A failure returns false only when abort is false;
        // otherwise AbortedException was already thrown above.
        return frameworkAgentResult.isSuccessful();
    }

    /**
     * Restart the agent on the given system.
     */
    private boolean restartAgent() throws AbortedException {
        final RestartAgent restartAction = new RestartAgent();

        logMessage(5, 0,
                   "RESTART_AGENT_BEGIN",
                   "Attempting to restart agent on system '" +
                   getSystem().getId() + "'.");

        final ActionResult restartAgentResult =
            restartAction.executeAgentActions(true);

        if (restartAgentResult.isSuccessful()) {
            logMessage(5, 0,
                       "RESTART_AGENT_SUCCESS",
                       "Successfully restarted agent on system '" +
                       getSystem().getId() + "'.");
        } else {
            logMessage(1, 2,
                       "RESTART_AGENT_FAIL",
                       "A critical failure has occurred. The agent " +
                       "on system '" + getSystem().getId() +
                       "' has failed to restart.");
            fail();

            if (abort) {
                throw new AbortedException("Failed to resart agent.");
            }
        }

        logMessage(5, 0,
                   "RESTART_AGENT_END",
                   "Completed attempt to restart agent on system '" +
                   getSystem().getId() + "'.");

        // As with framework mode, a false return reaches begin() only when abort is false.
        return restartAgentResult.isSuccessful();
    }

    /**
     * Shutdown the agent on the specified system.
     */
    private boolean stopAgent() throws AbortedException {
        final StopAgent stopAction = new StopAgent();

        logMessage(5, 0,
                   "STOP_AGENT_BEGIN",
                   "Attempting to stop agent on system '" +
                   getSystem().getId() + "'.");

        // The result reports whether the shutdown request went through AgentAction without error.
        // StopAgent itself always returns true once shutdown() returns.
        final ActionResult stopAgentResult =
            stopAction.executeAgentActions(false);

        if (stopAgentResult.isSuccessful()) {
            logMessage(5, 0,
                       "STOP_AGENT_SUCCESS",
                       "Successfully stopped agent on system '" +
                       getSystem().getId() + "'.");
        } else {
            logMessage(1, 2,
                       "STOP_AGENT_FAIL",
                       "A critical failure has occurred. The agent " +
                       "on system '" + getSystem().getId() +
                       "' has failed to stop.");
            fail();

            if (abort) {
                throw new AbortedException("Failed to stop agent.");
            }
        }

        logMessage(5, 0,
                   "STOP_AGENT_END",
                   "Completed attempt to stop agent on system '" +
                   getSystem().getId() + "'.");

        return stopAgentResult.isSuccessful();
    }

    /**
     * Return a string representation of this object.
     */
    public String toString() {
        // Appends one sentence for each enabled authorization, stop, framework-mode, configuration
        // and restart step, in begin()'s order. Returns an empty string when none of those is
        // enabled.
        StringBuffer output = new StringBuffer();

        if (authenticateAgentOnServer) {
            if (addSystem) {
                output.append("Mark system '" +
                              getSystem().getId() +
                              "' as authenticated on server. ");
            } else {
                output.append("Mark system '" +
                              getSystem().getId() +
                              "' as no longer authenticated on server. ");
            }
        }

        if (stopAgent) { // Agent stop.
            output.append("Stop agent via the deploy agent component on system '" +
                          getSystem().getId() + "'. ");
        }

        if (agentFramework) {
            output.append("Place agent in framework mode via the deploy " +
                          "agent component on system '" +
                          getSystem().getId() + "'. ");
        }

        if (agentConfiguration.size() > 0) {
            output.append("Send configuration information to deploy agent "
                                + "component on system '"
                                + getSystem().getId()
                                + "'. ");
        }
        if (restartAgent) { 
            output.append("Restart agent via the deploy agent component on system '" +
                          getSystem().getId() + "'. ");
        }

        return output.toString();
    }

    private class SetDomainNamesAgent extends AgentAction { 
        private Set names;
        private boolean append;
        
        public SetDomainNamesAgent(List agentDomainNames, boolean appendAgentDomainNames) {
            super("AGENT_CONNECTION_REFUSED",
                  "AGENT_FAILED_PERSISTANCE",
                  "AGENT_ILLEGAL_ARGUMENT",
                  "AGENT_ILLEGAL_STATE",
                  "AGENT_IO_ERROR",
                  "AGENT_IO_ERROR_SHUTDOWN",
                  "AGENT_NO_DEPLOY_AGENT_LOADED",
                  "AGENT_SERVICE_TIMEOUT",
                  "AGENT_SERVICE_UNAVAILABLE",
                  "AGENT_TIMEOUT_EXPIRED");
            // Copying into a HashSet removes duplicate requested names before they are sent.
            names = new HashSet(agentDomainNames); 
            append = appendAgentDomainNames; 
        }

        protected boolean agentConfiguration(Configurable deployAgent, ActionResult result)
                throws FailedPersistanceOperationException, RemoteException {
            boolean success = true;
            
            // Reads the agent's current domain configuration first. It is used only when append is
            // set, but it is read on every call.
            Configuration curDomainConfig = deployAgent.getConfiguration(Agent.DOMAIN_DESCRIPTOR);
            Collection curDomainNames = Agent.getDomainNames(curDomainConfig); 
            
            // Example: requested {a}, current {b, c}. With append, names becomes {a, b, c}.
            // Without it, only {a} is sent. names is a field and is updated in place, so a
            // repeated call keeps the merged names.
            if (append) { 
                names.addAll(curDomainNames);
            }
            loggingService.log(6, 
                "Setting domain names for agent on system '" + getSystem().getId() +
                "' to be '" + names + "'.");
            // The whole name set is turned into one domain Configuration and sent in a single
            // setConfiguration call. The result is false only when the agent rejects that call.
            Configuration config = Agent.getDomainConfig(names);
            if (!deployAgent.setConfiguration(config)) {
                loggingService.log(3,
                                   "Failed to send configuration '" + config + "' to " +
                                   "agent on system '" + getSystem().getId() + "'. " +
                                   "Configuration was '" + config + "'.");
                success = false;
            } else {
                loggingService.log(5,
                                   "Sent configuration '" + config + "' to agent on " +
                                   "system '" + getSystem().getId() + "'.");
            }
            return success; 
        }
    }

    /**
     * Configure the agent.
     */
    private class ConfigAgent extends AgentAction {
        private List configuration;

        public ConfigAgent(List configurationList) {
            super("AGENT_CONNECTION_REFUSED",
                  "AGENT_FAILED_PERSISTANCE",
                  "AGENT_ILLEGAL_ARGUMENT",
                  "AGENT_ILLEGAL_STATE",
                  "AGENT_IO_ERROR",
                  "AGENT_IO_ERROR_SHUTDOWN",
                  "AGENT_NO_DEPLOY_AGENT_LOADED",
                  "AGENT_SERVICE_TIMEOUT",
                  "AGENT_SERVICE_UNAVAILABLE",
                  "AGENT_TIMEOUT_EXPIRED");
            configuration = configurationList;
        }

        /**
         * Sends each listed Configuration in turn. A rejected item is logged and marks the result
         * false, but the loop goes on to the rest. Exceptions from setConfiguration propagate out
         * of this method instead of being counted as partial failure.
         */
        protected boolean agentConfiguration(Configurable deployAgent,
                                             ActionResult result)
            throws FailedPersistanceOperationException, RemoteException {
            // Partial failure is supported.
            boolean success = true;

            Iterator iterator = configuration.iterator();
            while (iterator.hasNext()) {
                final Configuration config = (Configuration)iterator.next();
                loggingService.log(6,
                                   "Sending: " + config);
                if (!deployAgent.setConfiguration(config)) {
                    loggingService.log(3,
                                       "Failed to send configuration '" + config +
                                       "' to agent on system '" + 
                                       getSystem().getId() + "'. " +
                                       "Configuration was '" + config + "'.");
                    success = false;
                } else {
                    loggingService.log(5,
                                       "Sent configuration '" + config +
                                       "' to agent on system '" + 
                                       getSystem().getId() + "'.");
                }
            }

            return success;
        }
    }
    /**
     * Shutdown the agent.
     */
    private class StopAgent extends AgentAction {

        /**
         * Constructor allows this class to specify which failure types
         * should be defined for this action.
         */
        public StopAgent() {
            super("AGENT_CONNECTION_REFUSED",
                  "AGENT_FAILED_PERSISTANCE",
                  "AGENT_ILLEGAL_ARGUMENT",
                  "AGENT_ILLEGAL_STATE",
                  "AGENT_IO_ERROR",
                  "AGENT_IO_ERROR_SHUTDOWN",
                  "AGENT_NO_DEPLOY_AGENT_LOADED",
                  "AGENT_SERVICE_TIMEOUT",
                  "AGENT_SERVICE_UNAVAILABLE",
                  "AGENT_TIMEOUT_EXPIRED");
        }

        /**
         * Shut down the agent.
         */
        protected boolean agentServiceControl(ServiceControlIF deployAgent,
                                              ActionResult result) throws IllegalArgumentException, IllegalStateException, RemoteException {

            loggingService.log(5,
                               "Shutting down agent on system '" +
                               getSystem().getId() + "'.");
            // Exceptions from shutdown() propagate to the caller. If the call returns normally,
            // the action counts as successful, even though only the shutdown trigger has been
            // confirmed.
            deployAgent.shutdown();

            // Logged with different level arguments (3, 1) than the framework and restart triggers
            // (5, 0).
            logMessage(3, 1,
                       "STOP_AGENT_TRIGGER",
                       "Agent shutdown on system '" +
                       getSystem().getId() + "' has been " +
                       "triggered.");
            return true;
        }
    }

    /**
     * Force deploy agent framework mode on the given system.
     */
    private class FrameworkAgent extends AgentAction {

        /**
         * Constructor allows this class to specify which failure types
         * should be defined for this action.
         */
        public FrameworkAgent() {
            super("AGENT_CONNECTION_REFUSED",
                  "AGENT_FAILED_PERSISTANCE",
                  "AGENT_ILLEGAL_ARGUMENT",
                  "AGENT_ILLEGAL_STATE",
                  "AGENT_IO_ERROR",
                  "AGENT_IO_ERROR_SHUTDOWN",
                  "AGENT_NO_DEPLOY_AGENT_LOADED",
                  "AGENT_SERVICE_TIMEOUT",
                  "AGENT_SERVICE_UNAVAILABLE",
                  "AGENT_TIMEOUT_EXPIRED");
        }

        /**
         * Place agent in deploy agent framework mode.
         */
        protected boolean agentServiceControl(ServiceControlIF deployAgent,
                                              ActionResult result) throws IllegalArgumentException, IllegalStateException, RemoteException {

            loggingService.log(5,
                               "Putting agent on system '" +
                               getSystem().getId() +
                               "' into framework mode.");
            // As with shutdown, success here means only that frameworkMode returned without
            // throwing. The handler's descriptor is passed along with the request.
            deployAgent.frameworkMode(getDescriptor());

            logMessage(5, 0,
                       "FRAMEWORK_AGENT_TRIGGER",
                       "Agent framework mode on system '" +
                       getSystem().getId() + "' has been " +
                       "triggered.");
            return true;
        }
    }

    /**
     * Restart the agent on the given system.
     */
    private class RestartAgent extends AgentAction {

        /**
         * Constructor allows this class to specify which failure types
         * should be defined for this action.
         */
        public RestartAgent() {
            super("AGENT_CONNECTION_REFUSED",
                  "AGENT_FAILED_PERSISTANCE",
                  "AGENT_ILLEGAL_ARGUMENT",
                  "AGENT_ILLEGAL_STATE",
                  "AGENT_IO_ERROR",
                  "AGENT_IO_ERROR_SHUTDOWN",
                  "AGENT_NO_DEPLOY_AGENT_LOADED",
                  "AGENT_SERVICE_TIMEOUT",
                  "AGENT_SERVICE_UNAVAILABLE",
                  "AGENT_TIMEOUT_EXPIRED");
        }

        /**
         * Restart the agent.
         */
        protected boolean agentServiceControl(ServiceControlIF deployAgent,
                                              ActionResult result) throws IllegalArgumentException, IllegalStateException, RemoteException {

            loggingService.log(5,
                               "Restarting agent on system '" +
                               getSystem().getId() + "'.");
            // Returns true once restart() returns. Any RemoteException or illegal-argument or
            // illegal-state exception from the call is thrown out of this method.
            deployAgent.restart(getDescriptor());

            logMessage(5, 0,
                       "RESTART_AGENT_TRIGGER",
                       "Restart of agent on system '" +
                       getSystem().getId() + "' has been " +
                       "triggered.");
            return true;
        }
    }
}
