package com.hp.sanmgr.cs.deploy.toolkit.util;

import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Class provides the capability to issue remote command or file transfers
 * by shell scripts on the local system.
 *
 */
public class ShellService implements RemoteCommand, RemoteFileTransfer {

    /** Size of string buffer. */
    private static final int BUFFER_SIZE = 1024;

    /** Constants for validating shell's return to service layer. */
    private static final String PUT = "PUT";
    private static final String GET = "GET";
    private static final String YES = "YES";
    private static final String NO = "NO";
    private static final String INVALID_LOGIN = "INVALID LOGIN";
    private static final String NO_SERVICE = "NO SERVICE";

    /** The environment variable that hands the login password to the shell. */
    private static final String PASSWORD_VARIABLE = "DEPLOY_PASSWORD";

    /**
     * Interface for logging messages.
     */
    protected LoggingService loggingService;

    /**
     * The shell script to use to execute remote command requests.
     */
    protected String execShell;

    /**
     * The local handle to the destroy a process in the event of a system
     * shutdown request.
     */
    private Process process;

    /**
     * The shell script to use to execute remote file transfer.
     */
    private String transferShell;

    /**
     * Flag indicating if this service has been shutdown.
     */
    private volatile boolean shutdown;

    /**
     * ShellService constructor.  Any implementation should protect their
     * remote execution and file transfer capability behind a shell that
     * provides strong security measures.
     *
     * @param anExecShell Shell script filename that provides for remote
     *        command executions. This shell must support the return of strings
     *        from executed commands to stdout.
     * @param aTransferShell Shell script filename which provides for remote
     *        file transfers.  This shell must support the return of strings
     *        to stdout to signal the successful completion of the requested
     *        transfer.
     * @param aLoggingService Logging interface for logging service.
     *
     * @exception IllegalArgumentException thrown if the specified shell
     *            filenames were null or the logging service was null.
     */
    public ShellService(String anExecShell, String aTransferShell,
                        LoggingService aLoggingService) {
        if (anExecShell == null) {
            throw new IllegalArgumentException("No exec shell defined");
        }

        if (aTransferShell == null) {
            throw new IllegalArgumentException("No transfer shell defined");
        }

        if (aLoggingService == null) {
            throw new IllegalArgumentException("No logging service defined");
        }

        shutdown = false;
        execShell = anExecShell;
        transferShell = aTransferShell;
        loggingService = aLoggingService;
    }

    /**
     * Request to execute a remote command on the specified system with the
     * specified credientials.
     *
     * @param system System object containg connection information about the
     *        system to issue the the remote command against.
     * @param login Objection containing the login credientals neccassary for
     *        this operation.
     * @param command The command to execute against the specified system.
     * @return String returned from the execution of the shell to execute the
     *         remote command.  Usually the result of the command being
     *         directed against the system.
     *
     * @throws ServiceFailureException Thrown if the service is not available
     *         or does not respond with a result from the executed remote
     *         command.
     * @throws InvalidAuthenticationException Thrown if the specified login
     *         information cannot be validated.
     * @throws ServiceNotAvailableException Thrown if the service has detected
     *         a communcation failure and can be assumed that the system is
     *         discouraging any further communication.
     */
    public String execute(SystemId system, Login login, String command)
           throws InvalidAuthenticationException, ServiceFailureException,
                  ServiceNotAvailableException {

        String[] commandArgs = new String[5];
        commandArgs[0] = execShell;
        commandArgs[1] = system.getIpAddressName();
        commandArgs[2] = login.getUserName();
        commandArgs[3] = login.getPassword();
        commandArgs[4] = command;

        return executeScript(commandArgs);
    }

    /**
     * Executes a shell and returns the output.
     *
     * @param commandArgs The parameters to the shell to execute.
     * @return the output of the shell.
     */
    protected String executeScript(String[] commandArgs)
        throws InvalidAuthenticationException, ServiceFailureException,
        ServiceNotAvailableException {

        if (!shutdown) {
            try {
                Process current;
                synchronized (loggingService) {
                    // The password (fourth argument) reaches the shell in its environment, which
                    // other local users cannot read as they can its command line; its place there
                    // stays, empty.
                    String[] args = (String[]) commandArgs.clone();
                    String password = args[3];
                    args[3] = "";
                    ProcessBuilder builder = new ProcessBuilder(args);
                    builder.environment().put(PASSWORD_VARIABLE, password);
                    current = builder.start();
                    process = current;
                }

                drainErrorStream(current);

                InputStreamReader iReader = new InputStreamReader(
                                    current.getInputStream());

                BufferedReader reader = new BufferedReader(iReader);

                StringBuffer result = new StringBuffer(BUFFER_SIZE);

                String line = reader.readLine();

                while (line != null) {
                    result.append(line);

                    line = reader.readLine();

                    if (line != null) {
                        result.append("\n");
                    }
                }

                reader.close();

                return validate(result.toString());
            }
            catch (IOException exception) {
                loggingService.log(6,
                                   "I/O error while reading from process.");
                loggingService.log(7,
                                   "Related exception: ",
                                   exception);
                throw new ServiceFailureException();
            }
        }

        loggingService.log(6, "Service shutdown " +
            "before operating.");

        throw new ServiceFailureException();
    }

    /**
     * Retrieve a file from one system and place it on the local host.
     *
     * @param source The remote system to copy a file from to the local host.
     * @param login The login details to use for access to the remote host.
     * @param destination The local file to copy to.
     * @param sourceFile The filename to be copied from the source system.
     * @return boolean result of the file transfer.
     *
     * @throws InvalidAuthenticationException Thrown when the login details are
     *         rejected.
     * @throws ServiceFailureException Thrown when the results are inconclusive.
     * @throws ServiceNotAvailableException Thrown when the service is
     *         discouraged from sending any information about why its
     *         unavailable. (Usually a security issue.)
     */
    public boolean get(SystemId source, Login login,
                       File destination, String sourceFile)
           throws InvalidAuthenticationException, ServiceFailureException,
                  ServiceNotAvailableException {

        String[] commandArgs = new String[7];
        commandArgs[0] = transferShell;
        commandArgs[1] = source.getIpAddressName();
        commandArgs[2] = login.getUserName();
        commandArgs[3] = login.getPassword();
        commandArgs[4] = destination.getAbsolutePath();
        commandArgs[5] = sourceFile;
        commandArgs[6] = GET;

        return parseBoolean(executeScript(commandArgs));
    }

    /**
     * Put a local file to a remote host.
     *
     * @param destination The remote system to copy the file to.
     * @param login The login details to use for access to the remote host.
     * @param source The local filename to copy to the remote host.
     * @param destFile The destination filename to be put on the remote system.
     * @return boolean result of the file transfer.
     *
     * @throws ServiceFailureException Thrown when the results are inconclusive.
     * @throws InvalidAuthenticationException Thrown when the login details are
     *         rejected.
     * @throws ServiceNotAvailableException Thrown when the service is
     *         discouraged from sending any information about why its
     *         unavailable. (Usually a security issue.)
     */
    public boolean put(SystemId destination, Login login,
                       File source, String destFile)
           throws InvalidAuthenticationException, ServiceFailureException,
                  ServiceNotAvailableException {

        String[] commandArgs = new String[7];
        commandArgs[0] = transferShell;
        commandArgs[1] = destination.getIpAddressName();
        commandArgs[2] = login.getUserName();
        commandArgs[3] = login.getPassword();
        commandArgs[4] = source.getAbsolutePath();
        commandArgs[5] = destFile;
        commandArgs[6] = PUT;

        return parseBoolean(executeScript(commandArgs));
    }

    /**
     * Parses the specified return string from the executed script.
     *
     * @param returnString String to parse if its yes or no.
     *
     * @return true if the return was YES, or false if the return string
     *         was NO.
     *
     * @throws ServiceFailureException Thrown if the return string cannot be
     *         parsed as yes/no.
     */
    private boolean parseBoolean(String returnString)
        throws ServiceFailureException {

        if (returnString.equalsIgnoreCase(YES)) {
            return true;
        }

        if (returnString.equalsIgnoreCase(NO)) {
            return false;
        }

        loggingService.log(6,
                           "Service recieved invalid "
                          + "input '" + returnString + "' when "
                          + "expecting 'yes'/'no'.");

        throw new ServiceFailureException();
    }

    /**
     * Reads and discards the error stream of the given process so the
     * process cannot block on a full error pipe.
     */
    private static void drainErrorStream(final Process aProcess) {
        Thread drainer = new Thread() {
            public void run() {
                try {
                    InputStream err = aProcess.getErrorStream();
                    byte[] buf = new byte[BUFFER_SIZE];
                    while (err.read(buf) != -1) {
                        // discard
                    }
                    err.close();
                } catch (IOException ignored) {
                    // process ended or stream closed
                }
            }
        };
        drainer.setDaemon(true);
        drainer.start();
    }

    /** Attempts to shutdown this service.
     */
    public void shutdown() {
        shutdown = true;
        synchronized (loggingService) {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Checks the script output for empty output and the invalid login and
     * no service markers.
     */
    private String validate(String returnString)
        throws InvalidAuthenticationException, ServiceFailureException,
               ServiceNotAvailableException {

        if (returnString.length() == 0) {
            loggingService.log(6,
                               "Service recieved empty output "
                               + " from standard out.");
            throw new ServiceFailureException();
        }

        if (returnString.equalsIgnoreCase(INVALID_LOGIN)) {
            loggingService.log(6,
                               "Service received invalid login "
                               + " error message string.");
            throw new InvalidAuthenticationException();
        }

        if (returnString.equalsIgnoreCase(NO_SERVICE)) {
            loggingService.log(6,
                               "Service received no service "
                               + "available message string.");
            throw new ServiceNotAvailableException();
        }

        return returnString;
    }
}
