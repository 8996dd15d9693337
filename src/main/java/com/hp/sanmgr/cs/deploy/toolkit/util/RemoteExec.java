package com.hp.sanmgr.cs.deploy.toolkit.util;

import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/** Class provides the capability to issue command on a Switch.
 *
 */
public class RemoteExec implements RemoteCommand {

    /**
     * The well known socket port that rexec resides on.
     */
    private static final int REXEC_SOCKET = 512;

    /**
     * The value returned by the rexec server when the specified user name and
     * password is authorized.
     */
    private static final int AUTHORIZED_RETURN = 0;

    /**
     * The number of bytes read at one of the read commands.
     */
    private static final int READ_BUFFER = 1024;

    /**
     * Flag indicating if this service has been shutdown.
     */
    private volatile boolean shutdown;

    /**
     * Interface for logging messages.
     */
    private LoggingService loggingService;

    /**
     * Socket used for the rexec call in and out of the switch.
     */
    private Socket rexecSocket;

    /**
     * The stream accepting data from the switch.
     */
    private InputStream inputStream;

    /**
     * The stream used for sending data to the switch.
     */
    private OutputStream outputStream;

    /**
     * The system being contacted by this exec utility.
     */
    private SystemId system;

    /**
     * The login credientals used to access the switch.
     */
    private Login login;

    /**
     * The command to send to the switch.
     */
    private String command;

    /**
     * Constructor.
     *
     * @param aLoggingService An object which implements the functionality for
     *        logging messages.
     */
    public RemoteExec(LoggingService aLoggingService) {
        loggingService = aLoggingService;
    }

    /**
      * Closes the connection to the switch.
      *
      * @throws ServiceFailureException Thrown if this service is down and
      *         cannot be contacted.
      */
    private void closeConnection() throws ServiceFailureException {

        try {
             if (rexecSocket != null) {
                rexecSocket.close();
             }

             if (inputStream != null) {
                 inputStream.close();
             }

             if (outputStream != null) {
                 outputStream.close();
             }
        } catch (IOException exception) {
            loggingService.log(6,
                               "Rexec failed to shutdown for " +
                               " + system '" + system + "'.");
            loggingService.log(7,
                               "Related exception: ",
                               exception);
            throw new ServiceFailureException(exception);
        }
    }


    /**
     * Sends the specified command to the associated switch system and returns
     * the response string.
     *
     * @param aSystem system which representd the switch.
     * @param aLogin login credientals used for this contact.
     * @param aCommand the command to issue against the switch.
     *
     * @return the return message which is usually the data collection
     *         performed by the command specified or and error message.
     *
     * @throws ServiceFailureException Thrown if this service is down and
     *         cannot be contacted.
     * @throws InvalidAuthenticationException Thrown if the specified username
     *         and password is invalid.
     * @throws ServiceNotAvailableException Thrown if this service has
     *         communication problems, or if the rexecd service could not be
     *         contacted.
     */
    public String execute(SystemId aSystem,
                          Login aLogin, String aCommand)
           throws InvalidAuthenticationException, ServiceFailureException,
                  ServiceNotAvailableException {

        system = aSystem;
        login = aLogin;
        command = aCommand;

        try {

            if (shutdown) {
                loggingService.log(6,
                                   "Rexec shutdown before failed " +
                                   "to shutdown for " +
                                   " + system '" + system + "'.");
                throw new ServiceFailureException();
            }

            openConnection();

            return executeCommand();
        }
        finally {
            closeConnection();
        }
    }


    /**
     * Executes the specified command against the switch and returns
     * the response string.
     *
     * @return the return message which is usually the data collection
     *         performed by the command specified or and error message.
     *
     * @throws ServiceFailureException Thrown if this service is down and
     *         cannot be contacted.
     * @throws InvalidAuthenticationException Thrown if the specified username
     *         and password is invalid.
     */
    private String executeCommand() throws InvalidAuthenticationException,
                                           ServiceFailureException {
        try {
            byte[] userNameBytes = login.getUserName().getBytes();
            byte[] passwordBytes = login.getPassword().getBytes();
            byte[] commandBytes = command.getBytes();

            // rexec protocol: empty stderr port, then user, password and
            // command, each terminated by a null byte
            outputStream.write((byte)0);
            outputStream.write(userNameBytes, 0, userNameBytes.length);
            outputStream.write((byte)0);
            outputStream.write(passwordBytes, 0, passwordBytes.length);
            outputStream.write((byte)0);
            outputStream.write(commandBytes, 0, commandBytes.length);
            outputStream.write((byte)0);
            outputStream.flush();

            int authorized = inputStream.read();

            if (authorized != AUTHORIZED_RETURN) {
                loggingService.log(6,
                                   "Rexec failed due to invalid " +
                                   "administrative login authentication on " +
                                   "system '" + system + "'. " +
                                   "Login used " +
                                   " was '" + login.getUserName() + "'.");
                throw new InvalidAuthenticationException();
            }

            InputStreamReader iReader = new InputStreamReader(inputStream);
            BufferedReader bReader = new BufferedReader(iReader);
            StringBuffer buffer = new StringBuffer();

            for (String line = bReader.readLine(); line != null;
                                line = bReader.readLine()) {
                buffer.append(line + "\n");
            }

            return buffer.toString();

        } catch (IOException exception) {
            loggingService.log(6,
                               "Rexec failed while attempting " +
                               " to communciate with system '" +
                               system + "'.");
            loggingService.log(7,
                               "Related exception: ",
                               exception);
            throw new ServiceFailureException(exception);
        }
    }

    /**
     * Opens a connection to the Rexec daemon running on the specified system.
     *
     *
     * @throws ServiceNotAvailableException Thrown if the rexecd service could
     *         not be contacted.
     */
    private void openConnection() throws ServiceNotAvailableException {

        try {
            InetAddress netAddress = InetAddress
                                    .getByAddress(system.getIpAddress());
            rexecSocket = new Socket(netAddress, REXEC_SOCKET);
            inputStream = new BufferedInputStream(
                    rexecSocket.getInputStream());
            outputStream = new BufferedOutputStream(
                    rexecSocket.getOutputStream());
        } catch (UnknownHostException exception) {
            loggingService.log(6,
                               "Rexec failed to identify to '"
                               + system + "'.");
            loggingService.log(7,
                               "Related exception: ",
                               exception);
            throw new ServiceNotAvailableException(exception);
        } catch (IOException exception) {
            loggingService.log(6,
                               "Rexec failed to contact '"
                               + system + "'.");
            loggingService.log(7,
                               "Related exception: ",
                               exception);
            throw new ServiceNotAvailableException(exception);
        }
    }

    /**
     * Attempts to shutdown this service.
     */
    public void shutdown() {

        try {
            shutdown = true;
            closeConnection();
        } catch (ServiceFailureException exception) {
            // Nothing to do here.  Cleanup has already been performed.
        }
    }
}
