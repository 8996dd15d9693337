package com.hp.sanmgr.cs.deploy.ui;

/**
 * <code>HostStatusReportProgressListener</code> is a generic interface which can 
 * be implemented by UIs interested in showing progress of long-running operations such as
 * <code>DeployClient.retrieveHostData()</code> and 
 * <code>DeployClient.errorRecover()</code>.
 */


public interface HostStatusReportProgressListener
{
    /**
     * Update status of the deploy operation
     * @param percentOfProgress number between 0-->100 representing 0% complete, to 100% complete
     * @param msg               message representing this percentage
     */
    public void updateStatus (int percentOfProgress, String msg);
}
