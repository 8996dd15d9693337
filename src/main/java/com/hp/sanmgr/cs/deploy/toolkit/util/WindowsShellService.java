/*
 * Runs a shell script through ShellService after adjusting its arguments for Windows. It requires
 * at least five arguments and wraps the third and fourth in double quotes when they contain a
 * space. When the second argument resolves to this machine's own address, it appends
 * LOCAL_INSTALL_FLAG as an extra last argument before delegating, and any lookup failure counts as
 * not local.
 */
package com.hp.sanmgr.cs.deploy.toolkit.util;

import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class WindowsShellService extends ShellService {

    public static String LOCAL_INSTALL_FLAG = "localinstallflag";

    public WindowsShellService(final String anExecShell,
            final String aTransferShell, final LoggingService aLoggingService) {
        super(anExecShell, aTransferShell, aLoggingService);
    }

    public String executeScript(String[] commandArgs)
            throws InvalidAuthenticationException, ServiceFailureException,
            ServiceNotAvailableException {
        if (commandArgs.length < 5) {
            throw new IllegalArgumentException("invalid number of args:"
                    + commandArgs.length);
        }

        //      if the 3rd or 4th args have spaces
        //      put the args in quotes.
        if (commandArgs[2].indexOf(" ") >= 0) {
            // The quoted value is written back into the caller's array, so the caller holds the
            // quoted string after the call too.
            String tmp = commandArgs[2];
            commandArgs[2] = "\"" + tmp + "\"";
        }

        if (commandArgs[3].indexOf(" ") >= 0) {
            String tmp = commandArgs[3];
            commandArgs[3] = "\"" + tmp + "\"";
        }

        if (isLocal(commandArgs[1])) {
            // The copy is one slot longer than the input: with five arguments it has six and the
            // flag sits at index 5, while the caller's array keeps its original length.
            String args[] = new String[commandArgs.length + 1];
            System.arraycopy(commandArgs, 0, args, 0, commandArgs.length);
            args[commandArgs.length] = LOCAL_INSTALL_FLAG;
            return super.executeScript(args);
        }
        return super.executeScript(commandArgs);

    }

    private boolean isLocal(SystemId systemId) {
        try {

            InetAddress inetAddress = InetAddress.getLocalHost();
            byte[] ipaddr = systemId.getIpAddress();
            return (inetAddress.equals(InetAddress.getByAddress(ipaddr)));

        } catch (UnknownHostException ex) {
            return false;
        }
    }

    private boolean isLocal(String hostIP) {
        try {

            InetAddress inetAddress = InetAddress.getLocalHost();
            // This may resolve a host name as well as a literal address; an UnknownHostException
            // from either lookup makes the host count as remote.
            InetAddress hostInet = InetAddress.getByName(hostIP);
            return (inetAddress.equals(hostInet));

        } catch (UnknownHostException ex) {
            return false;
        }
    }

}
