package com.hp.sanmgr.cs.deploy.ui;

import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.Property;
import com.hp.sanmgr.cs.deploy.common.DeployAction;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;

import java.util.HashMap;
import java.util.Set;

/**
 * The methods defined in this interface are implementted in the DeployClient class.
 *
 */
 public interface DeployClientIF {

    /**
     * Initiates an update of one or more of the install packages on the
     * specified host(s). The method builds a Host object for a host based on
     * the SystemId of the incoming HostStatus objects. Then, the deployment
     * server is sent requests to update the managed host(s).
     *
     * To the list of requested packages for each host is added bootstrap and
     * MSUI register packages automatically. These are marked mandatory and
     * non-removable.
     *
     * This method, as with all the other similar invokable methods does not
     * throw any exceptions. If an exception is encountered during the
     * invocation of the server call, an UpdateFailureException is generated
     * locally, and posted to the exception handling thread through the
     * DeployClientFactory.serverErrorFromServer(). Messages are also posted to
     * the debug log if this is enabled.
     *
     *
     * If there is some sort of need for the GUI to obtain a result immediately,
     * it must monitor the action or query the server to see if the action is
     * pending.
     *
     * @param an array of HostStatus
     */
    public boolean updateInstallPackages(final HostStatus[] hostStatuses);

     
     /**
      * VolMgr specific call
      * @param hostStatuses
      * @param bootHost - if install volmgr on boot host
      * @return
      */
     public boolean updateInstallPackages(final HostStatus[] hostStatuses, final boolean bootHost);
     


    /**
     * Initiates an uninstall of all install packages on the specified host(s),
     * including itself.
     * Failure to uninstall pkgs on the host on which this app runs will result
     * in the deploy client to quit stating that update completed
     *
     *
     * A discussion of the method used to invoke the deployment server is
     * contained in updateInstallPackages(). Likewise, same error handling
     * semantics are in place.
     *
     *
     * If there is some sort of need for the GUI to obtain a result immediately,
     * it must monitor the action or query the server to see if the action is
     * pending.
     *
     * @param an array of HostStatus
     */
    public boolean uninstallHostAgent(final HostStatus[] hostStatuses);

    /**
     * Initiates an authentication check on one or more specified host(s). As
     * with the previous action commands, this method accepts an array of one or
     * more hostStatus objects.
     *
     * A discussion of the method used to invoke the deployment server is
     * contained in updateInstallPackages(). Likewise, same error handling
     * semantics are in place.
     *
     * The deployment server performs the required communication with the
     * requested hosts to determine if a connection is possible, and if the
     * credentials are same as same as specified in this client.
     *
     *
     * If there is some sort of need for the GUI to obtain a result immediately,
     * it must monitor the action or query the server to see if the action is
     * pending.
     *
     * @param an array of HostStatus
     */
    public boolean authenticateHosts(final HostStatus[] hostStatuses);

    /**
     * Initiates a host takeover. Both windows and solaris hosts can be
     * specified.
     *
     * A discussion of the method used to invoke the deployment server is
     * contained in updateInstallPackages(). Likewise, same error handling
     * semantics are in place.
     *
     * The deployment server performs the necessary communications with the
     * specified hosts to transfer host management of the requested host(s) to
     * this appliance.
     *
     *
     * If there is some sort of need for the GUI to obtain a result immediately,
     * it must monitor the action or query the server to see if the action is
     * pending.
     *
     * @param an array of HostStatus
     */
    public boolean assumeHostOwnership(final HostStatus[] hostStatuses);

    /**
     * Initiates an update of the hostagent access on the host. If
     * updatedUsername is the same as old, then Alt Ip access is asked for (set,
     * if not set already or reset, if already set). If updatedUsername is
     * different from old, change host access username to updatedUsername Note:
     * only solaris hosts can be specified.
     *
     * A discussion of the method used to invoke the deployment server is
     * contained in updateInstallPackages(). Likewise, same error handling
     * semantics are in place.
     *
     * The deployment server requests run the 'changeAccessUser' and
     * 'requestAltIP' commands on the host.
     *
     *
     * If there is some sort of need for the GUI to obtain a result immediately,
     * it must monitor the action or query the server to see if the action is
     * pending.
     *
     * @param an array of HostStatus
     * @return boolean - true if action request success false if HostStatus
     *         array is null
     */
    public boolean updateHostAgentAccess(final HostStatus[] hostStatuses,
            final String updatedUsername);

    /**
     * Indicates that the specified host(s) should cancel any current operation
     * they are performing. A discussion of the method used to invoke the
     * deployment server is contained in updateInstallPackages(). Likewise, same
     * error handling semantics are in place.
     *
     * Any requests are aborted in the case of pending requests. If a current
     * request is running, the available API commands don't allow for graceful
     * termination of an ongoing command. Therefore, host agents are restarted
     * in such a case. The deployment server attempts to reconnect to such a
     * host once the host restarts.
     *
     *
     * If there is some sort of need for the GUI to obtain a result immediately,
     * it must monitor the action or query the server to see if the action is
     * pending.
     *
     * @param an array of HostStatus
     */
    public boolean cancelAction(final HostStatus[] hostStatuses);

    /**
     * Obtains a set of the packages that are currently installed on the
     * specified host. The query to the deployment server is used to obtain all
     * information about updateable packages. Installed packages are those that
     * have a version number string associated with them. (In the
     * CheckRemoteUpdateAction for solaris and windows, the non installed
     * packages do not have an associated version).
     *
     * This function is an implementation of a synchronous remote call.
     */
    public Set getInstalledPackages(HostStatus hostStatus);

    /**
     * Obtains a set of just update-able packages that exist for the specified
     * operating system. This is a very basic query the deployment server which
     * determines which packages are to be associated to this operating system.
     *
     *
     * This function is an implementation of a synchronous remote call. Remote
     * exception is used as the method of reporting the error to the caller.
     */
    public Set getAvailablePackages(OperatingSystem os);
    /**
     * Overload of the OperatingSystem form that takes a HostStatus instead. No null warning is
     * given for its result.
     */
    public Set getAvailablePackages(HostStatus hostStatus);

    /**
     * Obtains a set of install OR update-able packages that are available for
     * the specified host. The specified operating system in the incoming
     * HostStatus object is used to determine which packages.
     * Warning: returned set can be null.
     *
     * This function is an implementation of a synchronous remote call.
     *
     */
    public Set getAvailableUpdates(HostStatus hostStatus);

    /**
     * Warning: returned set can be null
     */
    public Set getDefaultPackages(OperatingSystem os);

    /**
     * set default pkgs for specific os
     */
    public boolean setDefaultPackages(OperatingSystem os, Set pkgids);

    /**
     * get a list of defaults that the user can choose from, sorted by
     * os.
     */
    public Set getAvailableDefaults(OperatingSystem os);

    /**
     * Per-OS query like getAvailableDefaults. No null warning is given for its result.
     */
    public Set getServerPackageSets(OperatingSystem os);

    /**
     * Initiates an request to delete a host from the management framework.
     *
     * A discussion of the method used to invoke the deployment server is
     * contained in updateInstallPackages(). Likewise, same error handling
     * semantics are in place.
     *
     * @param hostStatus
     *            The object that corresponds to the host in question. At this
     *            time, the only information that is used in this construction
     *            is the systemID.
     */
    public boolean deleteHost(final HostStatus hostStatus);

    /**
     * Initiates an request to change the password on a host from the management
     * framework.
     *
     * A discussion of the method used to invoke the deployment server is
     * contained in updateInstallPackages(). Likewise, same error handling
     * semantics are in place.
     *
     * @param hostStatus
     *            The object that corresponds to the host in question.
     */
    public boolean changePassword(final HostStatus hostStatus);

    /**
     * Initiates an request to change/clear the Alt IP address with which a Host
     * Agent will call home.
     *
     * If an alt ipaddr is required for a host (or if existing alt ipaddr
     * address is cleared from the host), the host agent should be given the
     * "requestAltIp" command to either clear or set address. This will mean
     * host will attempt to callhome on this IP address in future.
     *
     * A discussion of the method used to invoke the deployment server is
     * contained in updateInstallPackages(). Likewise, same error handling
     * semantics are in place.
     *
     * @param hostStatus
     *            The object that corresponds to the host in question.
     */
    public boolean changeAltIp(final HostStatus hostStatus);

    /**
     * Initiates an request to obtain host agent log, if one is available.
     *
     * A discussion of the method used to invoke the deployment server is
     * contained in updateInstallPackages(). Likewise, same error handling
     * semantics are in place.
     *
     * @param hostStatus
     *            The object that corresponds to the host in question. Only
     *            systemID is used for object construction at this moment.
     */
    public String[] getHostLogDetails(final HostStatus hostStatus);

    /**
     * This is called to inform the server that user has viewed the
     * log and the server need not compile log for this host till further
     * notice.
     *
     * @param hostStatus
     *            The object that corresponds to the host in question.
     */
    public boolean clearHostLogDetails(final HostStatus hostStatus);

    /**
     * Shutdown DeployClient.
     */
    public void shutdown();

    /**
     * Return a DeployTableModel initialized with host data including full
     * status info and systemid.
     *
     * @see TableModelOption
     */
    public DeployTableModel getTableModel(final int[] propIDs);

    /**
     * Return a DeployTableModel initialized with host data that matches the
     * filter parameters from the provided host collection.
     *
     * @param hostStatus
     *            The source hosts for the table model
     * @param filter
     *            Filter to apply to hosts in source
     * @return The filtered hosts.
     * @throws IllegalArgumentException
     *             If the filter is malformed
     * @see DeployTableModel
     * @see TableModelOption
     */
    public DeployTableModel getTableModel(final int[] propIDs,
            final HostStatus[] hostStatus, final String filter)
            throws IllegalArgumentException;

    /**
     * package (pkg) table model builder
     * make package model for the package set given the user's current
     * package selections (for the moment that is a set of pkgIDs)
     * along with the os. then, with these parameters, make the model.
     */
    public PkgTableModel getPkgTableModel(HostStatus hoststatus, HashMap parms);

    /**
     * Creates the package table model for the given package set.
     */
    public PkgTableModel getPkgTableModel(HostStatus hoststatus, final String setID)
            throws IllegalArgumentException;

    /**
     * return table of supported operating systems.
     */
    public Set getSupportedOperatingSystems();

    /**
     * Return the deploy action currently known by the server to be associated
     * with the provided host. If no action can be found to match, return null.
     */
    public DeployAction getCurrentAction(HostStatus host)
            throws IllegalArgumentException;

    /**
     * return timeout value for property. Property name should match as in
     * DeployClientConfig.prp
     * 
     * 
     * @see DeployClientConfig
     */
    public long getTimeoutValue(String name);

    /**
     * set timeout value for property. property name should match as in
     * DeployClientConfig.prp
     * 
     * 
     * @see DeployClientConfig
     */
    public boolean setTimeoutValue(long value, String name);

    /**
     * getServerConfigValue(Descriptor d) gets a config value by descriptor
     * from the portal. Returns null if there is an error with access.
     */
    public Property getServerConfigValue(Descriptor d);

    /**
     * setServerConfigValue(Descriptor d) sets a config value by descriptor
     * from the portal. Returns false if there is an error with access.
     */
    public boolean setServerConfigValue(Descriptor d, Property p);

    /*
     * Obtain the SystemId for the given host.
     * Utility function for dealing with SystemId objects
     */
    public SystemId getSystemId(HostStatus host);

    /*
     * Obtain a HostStatus object from the deployment server stateful
     * representation of it. The supplied-status object information will be
     * used as a key. The resulting HostStatus object should be fully up to
     * date.
     */
    public HostStatus loadHostStatusObject(HostStatus hostStatus);



}
