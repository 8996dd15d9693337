package com.hp.sanmgr.cs.deploy.toolkit.util;

import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;

import java.io.File;

/** Basic interface to transfer files between systems.
 *
 */
public interface RemoteFileTransfer extends RemoteService {

    /** Retrieve a file from one system and place it on the local host.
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
               ServiceNotAvailableException;

    /** Put a local file to a remote host.
     *
     * @param destination The remote system to copy the file to.
     * @param login The login details to use for access to the remote host.
     * @param source The local filename to copy to the remote host.
     * @param destFile The destination filename to be put on the remote system.
     * @return boolean result of the file transfer.
     *
     * @throws InvalidAuthenticationException Thrown when the login details are
     *         rejected.
     * @throws ServiceFailureException Thrown when the results are inconclusive.
     * @throws ServiceNotAvailableException Thrown when the service is
     *         discouraged from sending any information about why its
     *         unavailable. (Usually a security issue.)
     */
    public boolean put(SystemId destination, Login login,
                    File source, String destFile)
        throws InvalidAuthenticationException, ServiceFailureException,
               ServiceNotAvailableException;
}
