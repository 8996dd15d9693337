package com.hp.sanmgr.cs.deploy.ui;

/**
 * <code>DeployUI</code> provides an interface to the deployment
 * UI operations.
 *
 */
public interface DeployUI
{
    /** user interface selections */
    public static final String MODE_INSTALL     = "install",   MODE_UNINSTALL  = "remove",
                               MODE_UPDATE      = "update",    MODE_ADDACCESS  = "properties",
                               MODE_DELIMITER   = ":";

    /**
     * Two positions travel together here: count places the host within the run, and curStep out of
     * totalSteps is progress within that host.
     */
    public void uiProgressUpdate(HostStatus stat, int count, String status,
                                        int totalSteps, String desc, int curStep, String preface);
        // stat        host for which status update is send
        // count       sequence number of host for which progress is reported
        // status      status message text
        // totalSteps  total steps for processing of this host
        // curStep     current step
        // desc        description text for curStep
}
