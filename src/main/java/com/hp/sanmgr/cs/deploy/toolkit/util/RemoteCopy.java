package com.hp.sanmgr.cs.deploy.toolkit.util;

import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Concrete implementation of a remote file transfer using FTP.
 *
 */
public class RemoteCopy implements RemoteFileTransfer {

    /** Access to the system logger. */
    private LoggingService loggingService;

    /** FTP socket. */
    private Socket ftpSocket;

    /** Socket input stream. */
    private BufferedReader input;

    /** Socket output stream. */
    private PrintStream output;

    /** Remote IP address. */
    private short[] remoteIP = new short[4];

    /** Local IP address. */
    private short[] localIP = new short[4];

    /** FTP control port. */
    private static final int FTP_PORT = 21;

    /** Max read and write buffer. */
    private static final int MAX_BUFFER = 1024;

    /** FTP Status codes. */
    private static final int PRELIM = 1;
    private static final int COMPLETE = 2;
    private static final int CONTINUE = 3;
    private static final int TRANSIENT = 4;
    private static final int ERROR = 5;

    /** Constructor.
     *
     * @param aLoggingService The system logging facility.
     */
    public RemoteCopy(LoggingService aLoggingService) {
        loggingService = aLoggingService;
    }

    /**
     * Gets the specified remote file and saves it locally.
     *
     * @param system The system FTP is going to connect to.
     * @param login The login details used for the FTP login.
     * @param localFile The local saved File object.
     * @param remoteFile Absolute path to remote file to get/save to local host.
     * @return boolean indicating if file was copied.
     */
    public synchronized boolean get(
        SystemId system, Login login, File localFile, String remoteFile)
        throws InvalidAuthenticationException, ServiceFailureException,
               ServiceNotAvailableException {
        try {
            // See if we can open the FTP connection
            openConnection(system, login);

            // Attempt the file get via FTP
            return ftpGet(localFile, remoteFile);
        } finally {
            closeConnection();
        }
    }

    /**
     * Puts the specified file onto a remote system.
     *
     * @param system The system FTP is going to connect to.
     * @param login The login details used for the FTP login.
     * @param localFile The local File object.
     * @param remoteFile Absolute path to remote file to put on to remote host.
     * @return boolean indicating if file was copied.
     */
    public synchronized boolean put(
        SystemId system, Login login, File localFile, String remoteFile)
        throws InvalidAuthenticationException, ServiceFailureException,
               ServiceNotAvailableException {
        try {
            // See if we can open the FTP connection
            openConnection(system, login);

            // Attempt the file put via FTP
            return ftpPut(localFile, remoteFile);
        } finally {
            closeConnection();
        }
    }

    /**
     * Attempts to shutdown this service.
     */
    public void shutdown() {
        // nothing to do here
    }

    /**
     * Opens the FTP connection.
     *
     * @param system The system FTP is going to connect to.
     * @param login The login details used for the FTP login.
     */
    private void openConnection(SystemId system, Login login)
        throws ServiceFailureException {

        try {
            // First connect to the FTP server
            InetAddress netAddress = InetAddress.getByAddress(
                system.getIpAddress());
            ftpSocket = new Socket(netAddress, FTP_PORT);

            input = new BufferedReader(
                new InputStreamReader(ftpSocket.getInputStream()));

            output = new PrintStream(ftpSocket.getOutputStream());

            // Get IP addresses
            remoteIP = normalizeIPAddress(
                ftpSocket.getInetAddress().getAddress());
            localIP = normalizeIPAddress(
                ftpSocket.getLocalAddress().getAddress());

            // Send welcome message to log
            readFTPResponse();

            // Send login info
            output.println("user " + login.getUserName());
            readFTPResponse();
            output.println("pass " + login.getPassword());
            readFTPResponse();

            log(7,
                "FTP connection opened to " + system.getHostName() + " via user "
                + login.getUserName(), null);

        } catch (Exception e) {
            log(6, "Unable to open FTP connection", e);
            throw new ServiceFailureException(e);
        }
    }

    /**
     * Closes the FTP connection.
     */
    private void closeConnection() throws ServiceFailureException {
        try {
            if (ftpSocket != null) {
                ftpSocket.close();
            }
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }

            log(7, "FTP connection closed.", null);

        } catch (IOException e) {
            log(6, "Unable to close FTP connection", e);
            throw new ServiceFailureException(e);
        }
    }

    /**
     * Prepares for file transfer.
     */
    private Socket setupTransfer(String command, String remoteDir)
        throws ServiceFailureException {

        // cd to destination dir
        output.println("cwd " + remoteDir);
        if ((readFTPResponse() / 100) != COMPLETE) {
            log(6, "Unable to change to directory " + remoteDir, null);
            throw new ServiceFailureException();
        }

        ServerSocket dataSocket;

        // Setup for data stream
        try {
            // Open a socket for file transfer
            dataSocket = new ServerSocket(0);        // listen

        } catch (Exception e) {
            log(6, "Unable to setup receive socket", e);
            throw new ServiceFailureException(e);
        }

        Socket clientSocket = null;
        try {
            // Send dataSocket port to peer
            sendLocalDataPort(dataSocket);

            output.println("type i");             // Set binary mode
            readFTPResponse();

            // Send put or get command to start the transfer
            output.println(command);

            // ...and start the transfer process
            int code = readFTPResponse();
            if (code < 0 || (code / 100) >= TRANSIENT) {
                log(6,
                    "Unable to initiate transfer; code=" + code, null);
                throw new ServiceFailureException();
            }

            clientSocket = dataSocket.accept();

        } catch (IOException e) {
            log(6, "Unable to start file transfer", e);
            throw new ServiceFailureException(e);
        } finally {
            try {
                dataSocket.close();
            } catch (IOException e) {
                log(6, "Unable to close receive socket", e);
            }
        }

        return clientSocket;
    }

    /**
     * Attempts to fetch and save the specified remote file via FTP.
     *
     * @param localFile The local File object.
     * @param remoteFile Absolute path to remote file to get/save to local host.
     */
    private boolean ftpGet(File localFile, String remoteFile)
        throws ServiceFailureException {

        boolean ok = true;

        // Parse dir and filename from path
        int i = remoteFile.lastIndexOf("/");
        String remoteDir = (i >= 0 ? remoteFile.substring(0, i) : ".");
        String fileName = (i >= 0 ? remoteFile.substring(i + 1) : remoteFile);

        log(7,
            "FTP get " + remoteFile + " to " + localFile.getPath(), null);

        Socket clientSocket =
            setupTransfer("retr " + fileName, remoteDir);

        // ...and do it
        try {

            // Setup FTP i/o for transfer
            byte[] buffer = new byte[MAX_BUFFER];
            InputStream fileDataStream = clientSocket.getInputStream();
            OutputStream fileOutputStream = new FileOutputStream(localFile);
            try {
                // Read from socket and write to file
                int len;
                while ((len = fileDataStream.read(buffer, 0, MAX_BUFFER)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }
            } finally {
                // Close file and data streams
                fileOutputStream.close();
            }
            fileDataStream.close();

        } catch (Exception e) {
            log(6,
                "Unable to transfer file " + remoteFile, e);
            throw new ServiceFailureException(e);

        } finally {
            try {
                clientSocket.close();

            } catch (IOException e) {
                log(6,
                    "Unable to close file transfer", e);
                throw new ServiceFailureException(e);
            }

            // Get final status code
            ok = ((readFTPResponse() / 100) == COMPLETE);
        }

        return ok;
    }

    /**
     * Attempts to store the specified local file via FTP.
     *
     * @param localFile The local File object.
     * @param remoteFile Absolute path to remote file to put on remote host.
     */
    private boolean ftpPut(File localFile, String remoteFile)
        throws ServiceFailureException {

        boolean ok = true;

        // Parse dir and filename from path
        int i = remoteFile.lastIndexOf("/");
        String remoteDir = (i >= 0 ? remoteFile.substring(0, i) : ".");
        String fileName = (i >= 0 ? remoteFile.substring(i + 1) : remoteFile);

        log(7,
            "FTP put " + localFile.getPath() + " to " + remoteFile, null);

        // Create destination dir
        output.println("mkd " + remoteDir);
        readFTPResponse();

        Socket clientSocket =
            setupTransfer("stor " + fileName, remoteDir);

        // ...and do it
        try {

            // Setup FTP i/o for transfer
            byte[] buffer = new byte[MAX_BUFFER];
            OutputStream fileOutputStream = clientSocket.getOutputStream();
            InputStream fileDataStream = new FileInputStream(localFile);
            try {
                // Write to socket and read from file
                int len;
                while ((len = fileDataStream.read(buffer, 0, MAX_BUFFER)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }

                // Close file and data streams
                fileOutputStream.close();
            } finally {
                fileDataStream.close();
            }

        } catch (Exception e) {
            log(6,
                "Unable to transfer file " + remoteFile, e);
            throw new ServiceFailureException(e);

        } finally {
            try {
                clientSocket.close();

            } catch (IOException e) {
                log(6,
                    "Unable to close file transfer", e);
                throw new ServiceFailureException(e);
            }

            // Get final status code
            ok = ((readFTPResponse() / 100) == COMPLETE);
        }

        return ok;
    }

    /**
     * Sends the local dataSocket port to the 'remote' system.
     *
     */
    private void sendLocalDataPort(ServerSocket serverSocket)
        throws ServiceFailureException {
        int localPort = 0;

        try {
            localPort = serverSocket.getLocalPort();

        } catch (Exception e) {
            log(6,
                "Unable to get local port on data socket", e);
            throw new ServiceFailureException(e);
        }

        try {
            String message = "port "
                             + localIP[0] + "," + localIP[1] + ","
                             + localIP[2] + "," + localIP[3] + ","
                             + ((localPort & 0xff00) >> 8) + ","
                             + (localPort & 0xff);

            // Send port number back to remote host
            output.println(message);

            int code = readFTPResponse();
            if ((code / 100) != COMPLETE) {
                log(6,
                    "Could not send local port " + localPort + "; code="
                    + code, null);
                throw new ServiceFailureException();
            }
        } catch (Exception e) {
            log(6,
                "Could not send local port " + localPort, e);
            throw new ServiceFailureException(e);
        }
    }

    /**
     * Reads an FTP reply from the control stream.
     *
     * @return int representing the code number in the reply
     */
    private int readFTPResponse() throws ServiceFailureException {

        try {
            String line;
            int code = -1;

            // Read lines and continue reading until we get the response code
            while (((line = input.readLine()) != null)
                   && ((code = parseFTPResponseCode(line)) < 0)) {
                log(7, line, null);
            }

            return code;

        } catch (Exception e) {
            log(6,
                "Unable to get a reply from control stream", e);
            throw new ServiceFailureException(e);
        }
    }

    /** Parse the 3 digit status code from the FTP reply.
     *
     * @return int code number of the FTP reply.
     */
    private int parseFTPResponseCode(String line) {
        // Get the very first characters in the string
        if (line.length() >= 4 &&
            Character.isDigit(line.charAt(0)) &&
            Character.isDigit(line.charAt(1)) &&
            Character.isDigit(line.charAt(2)) &&
            (line.charAt(3) == ' ')) {

            return Integer.parseInt(line.substring(0, 3));
        }

        return -1;
    }

    /** Normalize the IP address by adding to byte to the absolute value if
     * it's less then 0.
     *
     * @param inIPAddr[] Byte[] containing IP address.
     * @return short[] containing normalized IP address.
     */
    private short[] normalizeIPAddress(byte[] inIPAddr) {
        short[] outIPAddr = new short[4];

        try {
            // First convert the byte array to ints
            for (int i = 0; i <= 3; i++) {
                outIPAddr[i] = inIPAddr[i];
                if (outIPAddr[i] < 0) {
                    outIPAddr[i] += 256;
                }
            }

        } catch (Exception e) {
            log(6, "Unable to normalize IP address", e);
        }

        return outIPAddr;
    }

    /** Utility method for logging errors.
     *
     * @param level an int representing the LoggingService level to log this
     *              exception at.
     * @param message a String containing the error message that should be
     *                logged along with this exception.
     * @param t the Throwable to be logged for this message
     */
    private void log(int level, String message, Throwable t) {

        loggingService.log(level, message);

        if (t != null) {
            loggingService.log(7, "Related Exception", t);
        }
    }
}
