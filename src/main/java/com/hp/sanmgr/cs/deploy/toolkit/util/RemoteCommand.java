package com.hp.sanmgr.cs.deploy.toolkit.util;

import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.error.InvalidAuthenticationException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceFailureException;
import com.hp.sanmgr.cs.deploy.common.error.ServiceNotAvailableException;

/**
 * Basic interface for issuing remote commands.
 *
 */
public interface RemoteCommand extends RemoteService {

    /** Remote execution a command.
     *
     * @param system The system details to direct the command at.
     * @param login The login details to administer the command with.
     * @param command The command to be directed to the specified system.
     * @return String contain the results of the specified command.
     *
     * @throws InvalidAuthenticationException Thrown when the login details are
     *         rejected.
     * @throws ServiceFailureException Thrown when the results are inconclusive.
     * @throws ServiceNotAvailableException Thrown when the service is
     *         discouraged from sending any information about why its
     *         unavailable. (Usually a security issue.)
     */
    public String execute(SystemId system, Login login, String command)
        throws InvalidAuthenticationException, ServiceFailureException,
               ServiceNotAvailableException;
}
