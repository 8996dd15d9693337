package com.hp.sanmgr.cs.deploy.toolkit;

import com.hp.clay.util.TaskedThread;
import com.hp.jcore.util.Abortable;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.deploy.common.error.TimeOutExpiredException;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteCommand;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteFileTransfer;
import com.hp.sanmgr.cs.deploy.toolkit.util.RemoteService;
import com.hp.sanmgr.cs.harvester.services.BufferedLoggingService;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances of the class <code>AbstractTool</code> provide a base
 * implementation of a tool for the deployment server. This class
 * provides all the basic services for tool invocation.
 */
public abstract class AbstractTool implements Tool
{
    /** Default regex pattern used to extract grouped data. */ 
    public static final String DEFAULT_REGEX_STRING = "^(.*)$";
    
    /** Default regex pattern used to extract grouped data. */ 
    public static final Pattern DEFAULT_REGEX = Pattern.compile(DEFAULT_REGEX_STRING);

    /** Description of this tool. */
    private ToolDescription description;

    /** Priority for this tool. */
    private int             priority;

    /** Time out used. */
    private long            timeout;

    /** Configuration parameters for this tool. */
    protected Map           parameters;

    /** Configuration database. */
    protected PropertyDB    config;

    /** The connection service. */
    protected ConnectionService connectionService;
    
    /** The event service. */
    protected EventService  eventService;
    
    /** The logging service. */
    protected BufferedLoggingService  loggingService;

    /**
     * Constructs an <code>AbstractTool</code> with the specified
     * description and priority.
     * 
     * @param aDescription Description of the tool.
     * @param aPriority Priority of the tool.
     * @param aTimeout Timeout setting.
     * @param aConnectionService Connection service.
     * @param anEventService Event service.
     * @param aLoggingService Logging service.
     * @param configuration Configuration for this tool.
     * 
     * @throws IllegalArgumentException if the description 
     * specified by <code>aDescription</code> is null.
     */
    public AbstractTool(
        ToolDescription   aDescription,
        int               aPriority,
        long              aTimeout,
        ConnectionService aConnectionService,
        EventService      anEventService,
        LoggingService    aLoggingService,
        PropertyDB        configuration
        )
    {
        // Priority and timeout are not checked, but every other argument must be non-null.
        if (aDescription == null)
            throw new IllegalArgumentException("Invalid description");
        if (aConnectionService == null)
            throw new IllegalArgumentException("Invalid connection service");
        if (anEventService == null)
            throw new IllegalArgumentException("Invalid event service");
        if (aLoggingService == null)
            throw new IllegalArgumentException("Invalid logging service");
        if (configuration == null)
            throw new IllegalArgumentException("Invalid configuration");

        description = aDescription;
        priority = aPriority;
        timeout = aTimeout;
        connectionService = aConnectionService;
        eventService = anEventService;
        // The given service is wrapped so that messages logged by this tool can also be returned
        // by getDebugMessages.
        loggingService = new BufferedLoggingService(aLoggingService);
        config = configuration;
    }
    
    /**
     * Compares this object for to another to establish its relative position in
     * terms of priority.
     * 
     * @param otherObject Other tool for comparison.
     * 
     * @return An integer indicating the relative position in terms of priority
     * of this tool compared to the other.
     */
    public final int compareTo(Object otherObject)
    {
        // Lower priority values sort first, and a non-Tool argument throws ClassCastException. The
        // difference is returned directly, so priorities are expected to differ by less than the
        // int range.
        Tool otherTool = (Tool)otherObject;
        return (getPriority() - otherTool.getPriority()); 
    }
    
    /**
     * Executes a shell command on a particular system using
     * the specified credentials.
     * 
     * @param system System to execute the command on.
     * @param login Credentials required for this execution.
     * @param commandString Command to be executed.
     * 
     * @throws InvalidAuthenticationException if the credentials
     * specified were not accepted.
     * @throws ServiceFailureException if a service failure
     * resulted in the command failing to be executed.
     * @throws ServiceNotAvailableException if a temporary
     * service failure resulted in this execution failing.
     * @throws TimeOutExpiredException if the timeout for the
     * command expired.
     * @throws IllegalArgumentException if the specified system 
     * is not served by this tool.
     * 
     * @return Result of the execution. 
     */
    protected String executeCommand(
        SystemId       system,
        Login          login,
        String         commandString
        ) throws IllegalArgumentException, InvalidAuthenticationException,
                 ServiceFailureException, ServiceNotAvailableException,
                 TimeOutExpiredException
    {
        // getRemoteCommand throws IllegalArgumentException for a system this tool does not serve,
        // before any thread is started.
        RemoteCommand remoteCommand = getRemoteCommand(system, login);
        CommandUtility utility = new CommandUtility(
            remoteCommand,
            system,
            login,
            commandString
            );

        // Returns only when the command completed; every other outcome leaves this method as an
        // exception.
        executeService(utility);

        // The result is the trimmed command output. It is never null here, because executeService
        // returns only after isSuccessful sees the utility complete.
        String result = utility.getResult();
        return result;
    }
    
    /**
     * Executes the specified remote utility object for the specified
     * auto close timeout period.
     *
     * @param utility Remote utility to execute.
     * 
     * @throws IllegalArgumentException if the specified system 
     * is not served by this tool.
     * @throws TimeOutExpiredException if the timeout for the
     * command expired.
     * @throws ServiceFailureException if a service failure
     * resulted in the command failing to be executed.
     * @throws ServiceNotAvailableException if a temporary
     * service failure resulted in this execution failing.
     * @throws InvalidAuthenticationException if the credentials
     * specified were not accepted.
     */
    private void executeService(RemoteUtility utility)
        throws IllegalArgumentException, InvalidAuthenticationException,
                 ServiceFailureException, ServiceNotAvailableException,
                 TimeOutExpiredException
    {
        String name = description.getName();
        // The utility runs on its own thread so that the caller can stop waiting after timeout
        // milliseconds.
        TaskedThread task = new TaskedThread(utility, name, null, Thread.NORM_PRIORITY, true, null);
        try
        {
            task.start();
            // After the wait, isSuccessful rethrows any exception that was captured on the worker
            // thread.
            task.join(timeout);
            
            // A utility still running after the wait has nothing recorded, and neither has one
            // ended by an unchecked exception. Both cases surface as TimeOutExpiredException.
            if (!utility.isSuccessful())
            {
                loggingService.log(6, "Tool execution being aborted.");
                task.abort();
                throw new TimeOutExpiredException();
            }
        }
        catch (InterruptedException exception)
        {
            // If the waiting thread is interrupted, the worker is aborted, which shuts the remote
            // service down, and the interruption is reported as a time-out.
            loggingService.log(6, "Tool execution being aborted.");
            task.abort();
            
            throw new TimeOutExpiredException();
        }
    }
    
    /**
     * Transfers the specified local file to the specified
     * system using the specified credentials.
     * 
     * @param system System to transfer the file to.
     * @param login Credentials required for this execution.
     * @param localFile File on the local system to transfer.
     * @param remoteFile File location on the remote system.
     * 
     * @throws InvalidAuthenticationException if the credentials
     * specified were not accepted.
     * @throws ServiceFailureException if a service failure
     * resulted in the command failing to be executed.
     * @throws ServiceNotAvailableException if a temporary
     * service failure resulted in this execution failing.
     * @throws TimeOutExpiredException if the timeout for the
     * command expired.
     * @throws IllegalArgumentException if the specified system 
     * is not served by this tool.
     * 
     * @return <code>true</code> when the file has been
     * transferred successfully.
     */
    protected boolean executeTransfer(
        SystemId       system,
        Login          login,
        File           localFile,
        String         remoteFile
        ) throws IllegalArgumentException, InvalidAuthenticationException,
                 ServiceFailureException, ServiceNotAvailableException,
                 TimeOutExpiredException
    {
        RemoteFileTransfer remoteFileTransfer = getRemoteFileTransfer(system, login);
        // The last argument is true, so this method always puts the local file onto the remote
        // system.
        TransferUtility utility = new TransferUtility(
            remoteFileTransfer,
            system,
            login,
            localFile,
            remoteFile,
            true
            );
        
        executeService(utility);

        // Returns the value from RemoteFileTransfer.put, so a completed transfer can still report
        // false.
        return utility.getResult();
    }

    /**
     * Returns a configuration value from the local configuration.
     *
     * @param configName Name of the configuration value that needs
     * to be looked up.
     * 
     * @return The configuration value for the specified key.
     */
    protected String getConfig(String configName)
    {
        String configValue = config.getString(
            null,
            configName
            );
        
        // This method never returns null: a missing value is logged and then thrown as
        // IllegalArgumentException.
        if (configValue == null)
        {
            loggingService.log(
                6,
                "Config value '" + configName + "' missing."
                );
            
            throw new IllegalArgumentException(
                "Config value '" + configName + "' missing."
                );
        }
        
        return configValue;
    }
    
    /**
     * Returns a string expression compiled as a regular expression
     * pattern using a configuration value from the local
     * configuration.  The default regular expression patterns is
     * AbstractTool.DEFAULT_REGEX_STRING.
     *
     * @param configName Name of the configuration value that needs
     * to be looked up.
     * 
     * @return The compiled regular expression pattern of the
     * configuration value for the specified key.
     * 
     * @see java.util.regex.Pattern
     */
    protected Pattern getRegexPattern(String configName)
    {
        String configValue = config.getString(
            null,
            configName
            );
        
        // Without a configured value, DEFAULT_REGEX ("^(.*)$") is used. Its group 1 is the whole
        // result for single-line output. Because MULTILINE is not set, a result containing a line
        // break does not match it at all. A configured value that is not a valid regular
        // expression throws PatternSyntaxException. The pattern is compiled again on every call.
        if (configValue == null)
            return DEFAULT_REGEX;
        else
            return Pattern.compile(configValue);
    }
    
    /**
     * Returns the description of this tool.
     * 
     * @return The description of this tool.
     */
    public ToolDescription getDescription()
    {
        return description;
    }

    /**
     * Returns the concatenated debug messages for the last execution.
     * 
     * @return The concatenated debug messages for the last execution.
     */
    public String getDebugMessages()
    {
        return loggingService.getBuffer();
    }

    /**
     * Returns the priority of this tool.
     * 
     * @return The priority of this tool.
     */
    public int getPriority()
    {
        return priority;
    }
    
    /**
     * Returns the remote command utility for a specific
     * system using the provided credentials.
     * 
     * @param system System that the utility is required for.
     * @param login Credentials required for this utility.
     * 
     * @throws IllegalArgumentException if the specified system 
     * is not served by this tool.
     * 
     * @return The remote command utility for a specific
     * system using the provided credentials.
     */
    protected abstract RemoteCommand getRemoteCommand(
        SystemId       system,
        Login          login
        );
    
    /**
     * Returns the remote file transfer utility for a specific
     * system using the provided credentials.
     * 
     * @param system System that the utility is required for.
     * @param login Credentials required for this utility.
     * 
     * @throws IllegalArgumentException if the specified system 
     * is not served by this tool.
     * 
     * @return The remote file transfer utility for a specific
     * system using the provided credentials.
     */
    protected abstract RemoteFileTransfer getRemoteFileTransfer(
        SystemId       system,
        Login          login
        );
    
    /**
     * Returns the time out duration used by this tool.
     * 
     * @return The time out duration used by this tool.
     */
    public long getTimeout()
    {
        return timeout;
    }

    /**
     * Initializes this tool with the specified parameters
     * for each tool execution.  Tools will be executed as
     * often as required by the implementation.  It is up to
     * the implementation of this method to do no work more
     * than once if such action is not desirable.  If no change
     * in parameters will result in a different outcome from
     * this tool in the current state, this should be a no-op.
     * 
     * @param toolParameters Map of configuration parameters
     * to be used with this tool.
     */
    public void initialize(Map toolParameters)
    {
        // Each call replaces the previous parameters with a copy, so later changes to the caller's
        // map are not seen. A null map throws NullPointerException.
        parameters = new HashMap(toolParameters);
    }

    /**
     * Parse a single grouped value from a command result
     * using a regular expression pattern and group number
     * to extract the value from.  It is expected the specified
     * pattern will result in one match.
     * 
     * @param system System a command needed to be executed.
     * @param login Credentials required for this utility.
     * @param commandString Command to be executed.
     * @param pattern Pattern to extract the value.
     * @param grouping Group number to extract the value from.
     *
     * @return The parsed result from the command result using
     * the specified pattern and group number.
     * 
     * @throws ServiceFailureException if a service failure
     * resulted in the command failing to be executed.
     * @throws TimeOutExpiredException if the timeout for the
     * command expired.
     * @throws IllegalArgumentException if the specified system 
     * is not served by this tool.
     * @throws InvalidAuthenticationException if the credentials
     * specified were not accepted.
     * @throws ServiceNotAvailableException if a temporary
     * service failure resulted in this execution failing.
     */
    protected String parseCommandResult(
        SystemId       system,
        Login          login,
        String         commandString,
        Pattern        pattern,
        int            grouping
        ) throws IllegalArgumentException, InvalidAuthenticationException,
                 ServiceFailureException, ServiceNotAvailableException,
                 TimeOutExpiredException
    {
        String rawResult = executeCommand(system, login, commandString);
        // A command failure is thrown before any parsing takes place.
        return parseCommandResult(rawResult, pattern, grouping);       
    }
    
    /**
     * Parses a list of group values from a command
     * result using a regular expression pattern and
     * a sequence of group numbers.  The expected result
     * of this invocation is a sequence of values for each
     * of the group numbers for each match of the specified
     * pattern in the command result.
     * 
     * @param system System a command needed to be executed.
     * @param login Credentials required for this utility.
     * @param commandString Command to be executed.
     * @param pattern Pattern used to extract the values.
     * @param groupings List of group numbers to extract
     * from the result.
     * 
     * @throws ServiceFailureException if a service failure
     * resulted in the command failing to be executed.
     * @throws TimeOutExpiredException if the timeout for the
     * command expired.
     * @throws IllegalArgumentException if the specified system 
     * is not served by this tool.
     * @throws InvalidAuthenticationException if the credentials
     * specified were not accepted.
     * @throws ServiceNotAvailableException if a temporary
     * service failure resulted in this execution failing.
     * 
     * @return List of group values from a command
     * result using a regular expression pattern and
     * a sequence of group numbers.  The expected result
     * of this invocation is a sequence of values for each
     * of the group numbers for each match of the specified
     * pattern in the command result.
     */
    protected List parseCommandResult(
        SystemId       system,
        Login          login,
        String         commandString,
        Pattern        pattern,
        int[]          groupings
        ) throws IllegalArgumentException, InvalidAuthenticationException,
                 ServiceFailureException, ServiceNotAvailableException,
                 TimeOutExpiredException
    {
        String rawResult = executeCommand(system, login, commandString);
        return parseCommandResult(rawResult, pattern, groupings);
    }
    
    /**
     * Parse a single grouped value from a specified string
     * using a regular expression pattern and group number
     * to extract the value from.  It is expected the specified
     * pattern will result in one match.
     * 
     * @param rawResult String to extract the values.
     * @param pattern Pattern to extract the value.
     * @param grouping Group number to extract the value from.
     * 
     * @throws ServiceFailureException if a service failure
     * resulted in the command failing to be executed.
     * 
     * @return List of group values from a string
     * using a regular expression pattern and
     * a sequence of group numbers.  The expected result
     * of this invocation is a sequence of values for each
     * of the group numbers for each match of the specified
     * pattern in the command result.
     */
    protected String parseCommandResult(
        String         rawResult,
        Pattern        pattern,
        int            grouping
        ) throws ServiceFailureException
    {
        // Only the first match and the requested group are used, and later matches are ignored.
        // For pattern "version (\\d+)", grouping 1 and result "version 7\nversion 8", the value is
        // "7". A group that did not take part in the match yields "" rather than null.
        int[] groupings = new int[]{grouping};
        List parsedResult = parseCommandResult(rawResult, pattern, groupings);
        String resultString = "";

        if (parsedResult.size() > 0)
        {
            String[] resultLine = (String[])parsedResult.get(0);
            // Always true, because groupings has exactly one element.
            if (resultLine.length > 0)
                resultString = resultLine[0];
            
            return resultString;
        }
        else
        {
            // No match at all is a failure here, unlike the list form, which returns an empty
            // list.
            throw new ServiceFailureException();
        }
    }

    /**
     * Parses a list of group values from the specified
     * string using a regular expression pattern and
     * a sequence of group numbers.  The expected result
     * of this invocation is a sequence of values for each
     * of the group numbers for each match of the specified
     * pattern in the command result.
     * 
     * @param rawResult String to extract the values.
     * @param pattern Pattern used to extract the values.
     * @param groupings List of group numbers to extract
     * from the result.
     * 
     * @throws ServiceFailureException if a service failure
     * resulted in the command failing to be executed.
     * 
     * @return List of group values from a command
     * result using a regular expression pattern and
     * a sequence of group numbers.  The expected result
     * of this invocation is a sequence of values for each
     * of the group numbers for each match of the specified
     * pattern in the command result.
     */
    protected List parseCommandResult(
        String         rawResult,
        Pattern        pattern,
        int[]          groupings
        ) throws ServiceFailureException
    {
        try
        {
            // find() walks every non-overlapping match, and each match gives one String[] with the
            // groups in the order listed. For pattern "(\\w+)=(\\w+)", groupings {2, 1} and result
            // "a=1 b=2", the list is ["1", "a"], ["2", "b"]. Group 0 is the whole match.
            Matcher matcher = pattern.matcher(rawResult);
            List parsedResult = new LinkedList();
    
            if (matcher.find())
            {
                do
                {
                    String[] parsedLine = new String[groupings.length];
                    for (int x = 0; x < groupings.length; x++)
                    {
                        parsedLine[x] = matcher.group(groupings[x]);
                        // Optional groups that did not take part in the match return null from
                        // Matcher.group. They are stored as "" so callers can use the strings
                        // directly.
                        if (parsedLine[x] == null)
                            parsedLine[x] = "";
                    }
                    
                    parsedResult.add(parsedLine);
                }
                while (matcher.find());
            }
            else
            {
                // No match is not an error here: it is only logged, and an empty list is returned.
                loggingService.log(
                    7,
                    "No match found for pattern '" + pattern.pattern() +
                    "' from result '" + rawResult + "'."
                    );
            }
            
            return parsedResult;
        }
        catch (IndexOutOfBoundsException exception)
        {
            // A group number below zero or above the pattern's group count makes Matcher.group
            // throw IndexOutOfBoundsException. That ends here as a ServiceFailureException.
            loggingService.log(
                5,
                "Error from execution of command." +
                "Returned result was '" + rawResult +
                "'. Expected string format not found"
                );
            loggingService.log(
                7,
                "Associated exception:",
                exception
                );
        
            throw new ServiceFailureException();
        }
    }
    
    /**
     * Parse a single grouped boolean value from a command result
     * using a regular expression pattern and group number
     * to extract the value from.  It is expected the specified
     * pattern will result in one match.
     * 
     * @param system System a command needed to be executed.
     * @param login Credentials required for this utility.
     * @param commandString Command to be executed.
     * @param pattern Pattern to extract the value.
     * @param grouping Group number to extract the value from.
     *
     * @return The parsed result from the command result using
     * the specified pattern and group number.
     * 
     * @throws ServiceFailureException if a service failure
     * resulted in the command failing to be executed.
     * @throws TimeOutExpiredException if the timeout for the
     * command expired.
     * @throws IllegalArgumentException if the specified system 
     * is not served by this tool.
     * @throws InvalidAuthenticationException if the credentials
     * specified were not accepted.
     * @throws ServiceNotAvailableException if a temporary
     * service failure resulted in this execution failing.
     */
    protected boolean parseBooleanResult(
        SystemId       system,
        Login          login,
        String         commandString,
        Pattern        pattern,
        int            grouping
        ) throws IllegalArgumentException, InvalidAuthenticationException,
                 ServiceFailureException, ServiceNotAvailableException,
                 TimeOutExpiredException
    {
        String resultString = parseCommandResult(system, login, commandString, pattern, grouping);
        
        // Case is ignored, but the group value is not trimmed, so " true" is rejected. An empty
        // group also ends in ServiceFailureException.
        if (resultString.equalsIgnoreCase("true"))
            return true;
        if (resultString.equalsIgnoreCase("false"))
            return false;
        
        loggingService.log(
            5,
            "Expected true/false result from command '" + commandString + " but recieved '" +
                resultString + "'."
            );
        throw new ServiceFailureException("Invalid return result");
    }
    
    /**
     * Returns <code>true</code> if the regular expression
     * specified matches the result of a command execution.
     * 
     * @param system System a command needed to be executed.
     * @param login Credentials required for this utility.
     * @param commandString Command to be executed.
     * @param pattern Pattern to extract the value.
     * 
     * 
     * @throws ServiceFailureException if a service failure
     * resulted in the command failing to be executed.
     * @throws TimeOutExpiredException if the timeout for the
     * command expired.
     * @throws IllegalArgumentException if the specified system 
     * is not served by this tool.
     * @throws InvalidAuthenticationException if the credentials
     * specified were not accepted.
     * @throws ServiceNotAvailableException if a temporary
     * service failure resulted in this execution failing.
     * 
     * @return <code>true</code> if the regular expression
     * specified matches the result of a command execution.
     */
    protected boolean parseValueResult(
        SystemId       system,
        Login          login,
        String         commandString,
        Pattern        pattern
        ) throws IllegalArgumentException, InvalidAuthenticationException,
                 ServiceFailureException, ServiceNotAvailableException,
                 TimeOutExpiredException
    {
        String rawResult = executeCommand(system, login, commandString);
        // find() accepts a match anywhere in the output, so the pattern need not cover the whole
        // result. No match returns false rather than throwing.
        Matcher matcher = pattern.matcher(rawResult);

        return matcher.find();
    }
    
    /**
     * Replaces a specified pattern in a string with a replacement.
     * 
     * @param sourceString String to perform the regular expression
     * replacement on.
     * @param replacePattern Pattern to find in the string.  Groups
     * can be referenced in the replacement.  @see String.replaceAll.
     * @param replaceString Replacement to use for the pattern.
     * 
     * @return The string with the replacement performed.
     */
    protected String replaceString(
        String  sourceString,
        Pattern replacePattern,
        String  replaceString)
    {
        Matcher matcher = replacePattern.matcher(sourceString);
        // replaceAll treats $ and \ in the replacement specially. "$1" inserts group 1, and a
        // literal dollar sign must be escaped.
        return matcher.replaceAll(replaceString);
    }
    
    /**
     * Sets the time out to be used for the tool execution service.
     *
     * @param aTimeout Time in milliseconds to time out a tool after.
     *
     * @return <code>true</code> if the time out was successfully
     * changed.
     */
    public boolean setTimeout(long aTimeout)
    {
        // The timeout is read on every executeService call, so a new value applies to the next
        // command or transfer, not to one already waiting. This method always reports true.
        timeout = aTimeout;
        return true;
    }

    public String toString()
    {
        return "Tool: {" + description + "}";
    }

    /**
     * Instances of the <code>RemoteUtility</code> class wrap a
     * RemoteService such that it can be executed as a <code>Runnable</code>.
     */
    private abstract class RemoteUtility implements Abortable
    {
        /** The remote utility. */
        private RemoteService  remoteUtility;
        
        /** Flag indicating if the utility has completed successfully. */
        private volatile boolean            complete;
        
        /** Flag indicating if the utility was aborted. */
        private volatile boolean            aborted;
        
        /** Invalid authentication exception thrown during execution. */
        private InvalidAuthenticationException  invalidAuthentication;

        /** Service failure exception thrown during execution. */
        private ServiceFailureException         serviceFailureExeption;

        /** Service not available exception thrown during execution. */
        private ServiceNotAvailableException    serviceNotAvailable;

        /** Credentials required for this utility. */
        protected Login          login;
        
        /** System the utility needs to be executed on. */
        protected SystemId       systemId;
        
        /**
         * Constructs a <code>RemoteUtility</code> with the
         * specified utility.
         * 
         * @param aRemoteUtility Utility to use during execution.
         * @param aSystemId System to execute the utility on.
         * @param aLogin Credentials for this utility.
         */
        public RemoteUtility(
            RemoteService aRemoteUtility,
            SystemId      aSystemId,
            Login         aLogin
            )
        {
            remoteUtility = aRemoteUtility;
            // complete and aborted are volatile because the worker thread writes them and the
            // calling thread reads them.
            complete = false;
            aborted = false;

            login = aLogin;
            systemId = aSystemId;
        }

        /**
         * Aborts the remote utility.
         */
        public boolean abort()
        {
            loggingService.log(6, "Aborting remote utility.");
            
            // aborted is set before the shutdown, so a runService that returns because of the
            // shutdown is not marked complete.
            aborted = true;
            remoteUtility.shutdown();
            // Always reports true, whether or not the shutdown had any effect.
            return true;
        }

        /**
         * Returns if this utility execution was aborted.
         * 
         * @return <code>true</code> if this utility execution
         * was aborted.
         */
        public boolean isAborted()
        {
            return aborted;
        }
        
        /**
         * Returns if this utility execution was completed
         * successfully.
         * 
         * @return <code>true</code> if this utility execution
         * was completed successfully.
         */
        public boolean isComplete()
        {
            return complete;
        }

        /**
         * Returns if this utility was completed successfully.
         * If any of the specified exceptions were thrown during
         * the execution of this utility they will be thrown
         * when this method is invoked.
         *
         * @return <code>true</code> if this utility execution
         * was completed successfully.
         * 
         * @throws ServiceNotAvailableException if a service failure
         * resulted in the command failing to be executed.
         * @throws ServiceFailureException if a service failure
         * resulted in the command failing to be executed.
         * @throws InvalidAuthenticationException if the credentials
         * specified were not accepted.
         */
        public boolean isSuccessful()
            throws InvalidAuthenticationException, ServiceFailureException,
                   ServiceNotAvailableException
        {
            // complete takes precedence over any stored exception. Otherwise the exceptions are
            // checked in a fixed order: authentication, then not available, then failure. False
            // means no outcome was recorded.
            if (complete)
            {
                return true;
            }
            else if (invalidAuthentication != null)
            {
                throw invalidAuthentication;
            }
            else if (serviceNotAvailable != null)
            {
                throw serviceNotAvailable;
            }
            else if (serviceFailureExeption != null)
            {
                throw serviceFailureExeption;
            }
            else
            {
                return false;
            }
        }

        /**
         * Runs the remote utility.
         */
        public void run()
        {
            try
            {
                // Only the three checked exceptions are recorded. Any other exception ends the
                // thread with nothing set, which executeService reports as a time-out.
                runService();
                // An aborted run is never marked complete, even when runService returned normally.
                if (!aborted)
                    complete = true;
            }
            catch (InvalidAuthenticationException exception)
            {
                invalidAuthentication = exception;
            }
            catch (ServiceNotAvailableException exception)
            {
                serviceNotAvailable = exception;
            }
            catch (ServiceFailureException exception)
            {
                serviceFailureExeption = exception;
            }
        }

        /**
         * Runs the remote utility service.
         * 
         * @throws ServiceNotAvailableException if a service failure
         * resulted in the command failing to be executed.
         * @throws ServiceFailureException if a service failure
         * resulted in the command failing to be executed.
         * @throws InvalidAuthenticationException if the credentials
         * specified were not accepted.
         */
        protected abstract void runService()
            throws InvalidAuthenticationException, ServiceFailureException,
                   ServiceNotAvailableException;
    }

    /**
     * Instances of <code>CommandUtility</code> execute a command
     * using a RemoteCommand instance.
     */
    private class CommandUtility extends RemoteUtility
    {
        /** The remote command utility. */
        private RemoteCommand remoteCommand;
        
        /** String of the command to execute. */
        private String        commandString;
        
        /** Result of the command execution. */
        private String        result;
        
        /**
         * Constructs a <code>CommandUtility</code> with the
         * specified command utility, system, credentials and
         * command string.
         * 
         * @param aRemoteCommand Command utility to be used for
         * running the command.
         * @param aSystemId System to execute the command on.
         * @param aLogin Credentials to use for the command.
         * @param aCommandString Command to be executed.
         */
        public CommandUtility(
            RemoteCommand  aRemoteCommand,
            SystemId       aSystemId,
            Login          aLogin,
            String         aCommandString
            )
        {
            super(aRemoteCommand, aSystemId, aLogin);
            
            // RemoteUtility holds the same object as a RemoteService for shutdown; this field
            // keeps it as a RemoteCommand for execute.
            remoteCommand = aRemoteCommand;
            commandString = aCommandString;
        }
                
        /**
         * Return the result of this command execution.
         * 
         * @return <code>null</code> if the command was not 
         * executed, the return result otherwise.
         */
        public String getResult()
        {
            // result is set before completion is marked, so it is only exposed once run has
            // finished normally.
            if (isComplete())
                return result;
            else
                return null;
        }
        
        /**
         * Runs the remote command utility service.
         * 
         * @throws ServiceNotAvailableException if a service failure
         * resulted in the command failing to be executed.
         * @throws ServiceFailureException if a service failure
         * resulted in the command failing to be executed.
         * @throws InvalidAuthenticationException if the credentials
         * specified were not accepted.
         */
        protected void runService()
            throws InvalidAuthenticationException, ServiceFailureException,
                   ServiceNotAvailableException
        {
            loggingService.log(7, "Tool command: " + commandString);
            
            result = remoteCommand.execute(
                systemId,
                login,
                commandString
                );

            // Leading and trailing whitespace, including a final line break, is removed before any
            // pattern is applied. A null result from execute throws NullPointerException here,
            // which is not recorded.
            result = result.trim();

            loggingService.log(7, "Tool raw result: '" + result + "'");
        }
    }

    /**
     * Instances of <code>TransferUtility</code> transfer
     * files to and from systems using a RemoteFileTransfer
     * instance.
     */
    private class TransferUtility extends RemoteUtility
    {
        /** The remote file transfer used. */
        private RemoteFileTransfer   remoteFileTransfer;
        
        /** Flag to indicate if the file will be put or gotten. */
        private boolean              putFile;
        
        /** Local file for the transfer. */
        private File                 localFile;
        
        /** Remote file location. */
        private String               remoteFile;
        
        /** Flag indicating if the file was transferred successfully. */
        private boolean              success;
    
        /**
         * Constructs a <code>TransferUtility</code> with the
         * specified parameters.
         * 
         * @param aRemoteFileTransfer File transfer utility to
         * use for the file transfer.
         * @param aSystemId System to transfer the file to or from.
         * @param aLogin Credentials required for this file transfer.
         * @param aLocalFile Local file for the transfer.
         * @param aRemoteFile Remote file for the transfer.
         * @param aPutFile If <code>true</code> the local file
         * is put to the remote system, otherwise the remote file
         * is gotten.
         */
        public TransferUtility(
            RemoteFileTransfer aRemoteFileTransfer,
            SystemId           aSystemId,
            Login              aLogin,
            File               aLocalFile,
            String             aRemoteFile,
            boolean            aPutFile
            )
        {
            super(aRemoteFileTransfer, aSystemId, aLogin);
            
            // RemoteUtility holds the same object as a RemoteService for shutdown; this field
            // keeps it as a RemoteFileTransfer for put and get.
            remoteFileTransfer = aRemoteFileTransfer;
    
            localFile = aLocalFile;
            remoteFile = aRemoteFile;
            putFile = aPutFile;
        }
                
        /**
         * Returns if the file was transferred successfully.
         * 
         * @return <code>true</code> if the file was transferred 
         * successfully.
         */
        public boolean getResult()
        {
            // Not tied to completion: the value is false both when the transfer failed and when it
            // never finished.
            return success;
        }
    
        /**
         * Runs the remote file transfer utility service.
         * 
         * @throws ServiceNotAvailableException if a service failure
         * resulted in the command failing to be executed.
         * @throws ServiceFailureException if a service failure
         * resulted in the command failing to be executed.
         * @throws InvalidAuthenticationException if the credentials
         * specified were not accepted.
         */
        protected void runService()
            throws InvalidAuthenticationException, ServiceFailureException,
                   ServiceNotAvailableException
        {
            // putFile chooses the direction. Both calls take the local file and the remote path in
            // the same order.
            if (putFile)
            {
                success = remoteFileTransfer.put(
                    systemId,
                    login,
                    localFile,
                    remoteFile
                    );
            }
            else
            {
                success = remoteFileTransfer.get(
                    systemId,
                    login,
                    localFile,
                    remoteFile
                    );
            }
        }
    }
}
