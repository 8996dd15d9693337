package com.hp.sanmgr.cs.deploy.ui;

import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.messages.ErrorMessage;
import com.hp.sanmgr.cs.deploy.common.messages.SystemMessage;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Utility to check status of pending deployment actions.
 * Periodically polls the server to determine when an action has been dropped.
 *
 */
public class DeployActionWatcher {

    /**
     * Synchronized set, but the poll copies it before iterating (see getHostIterator).
     */
    private Set hosts;
    private DeployClient client;
    private Timer timer;
    private long period;

    public DeployActionWatcher(DeployClient client, long pollPeriod) {
        this.client = client;
        hosts = Collections.synchronizedSet(new HashSet());
        period = pollPeriod;
    }

    /**
     * Null is ignored and returns false. Adding a host already present still returns true and
     * leaves the running timer as it is.
     */
    public synchronized boolean addHost(SystemId sysId) {
        if (sysId != null) {
            hosts.add(sysId);
            DeployClientFactory.getLog().heavy(
                    "ActionWatcher::addHost: added " + sysId);
            startTimer();
            return true;
        }
        return false;
    }

    /**
     * The timer keeps running until the last watched host is removed.
     */
    public synchronized boolean removeHost(SystemId sysId) {
        if (sysId != null) {
            hosts.remove(sysId);
            DeployClientFactory.getLog().heavy(
                    "ActionWatcher::removeHost: removed " + sysId);
            stopTimer();
            return true;
        }
        return false;
    }

    private void startTimer() {
        // Every time this method is called, there has been an action
        // recently started. We always create a new timer if it has been
        // stopped.
        if (timer == null) {
            timer = new Timer(true);
            // Daemon thread, so it never keeps the JVM alive. The first poll comes one full period
            // after start.
            timer.scheduleAtFixedRate(new WatcherTask(this), period, period);
            DeployClientFactory.getLog().heavy(
                    "ActionWatcher::startTimer: created new timer.");
        }
    }

    private void stopTimer() {
        // The timer is only stopped when there are no more hosts that
        // are having actions performed on them.
        // stopTimer should only be called after a host has been removed from
        // the
        // watchlist.
        if (timer != null && hosts.size() == 0) {
            // A cancelled Timer cannot be rescheduled, so the reference is dropped and the next
            // addHost creates a fresh one.
            timer.cancel();
            timer = null;
            DeployClientFactory.getLog().heavy(
                    "ActionWatcher::stopTimer: set timer to null.");
        }
    }

    private Iterator getHostIterator() {
        // Snapshot copy: hosts added or removed during a poll are seen on the next run only.
        Set hostCopy;
        synchronized (hosts) {
            hostCopy = new HashSet(hosts);
        }
        return hostCopy.iterator();
    }

    private static class WatcherTask extends TimerTask {

        private final DeployActionWatcher watcher;
        private boolean aborted;

        private WatcherTask(DeployActionWatcher watcher) {
            super();
            this.watcher = watcher;
            aborted = false;
        }

        /*
         * The task that does the work of querying the server and determining
         * the offending host.
         *
         */
        public void run() {
            DeployClientFactory.getLog().heavy(
                    "ActionWatcher::WatcherTask: is running.");
            Set actions = null;
            // get actions
            try {
                actions = watcher.client.getServerReference().getActions();
                DeployClientFactory.getLog().heavy(
                        "ActionWatcher::WatcherTask: got " + actions.size()
                                + " actions from deploy server.");
            } catch (RemoteException re) {
                DeployClientFactory
                        .getLog()
                        .major(
                                "ActionWatcher::WatcherTask: got remote exception getting actions from server. "
                                        + re.getMessage());
                // Skips the host check below, which would otherwise get a null action set.
                return;
            }

            Iterator hostIt = watcher.getHostIterator();
            while (!aborted && hostIt.hasNext()) {
                SystemId sysId = (SystemId) hostIt.next();
                // A host the server has no action for is reported as a dropped action. It is not
                // removed here, so it is reported on every poll until removeHost is called.
                if (watcher.client.matchHostToAction(sysId, actions) == null) {
                    postHostActionAborted(sysId);
                } // end if matchHostToAction()
            } // end while
        }

        public boolean cancel() {
            // Also makes a run that is already in progress stop reporting after its current host.
            aborted = true;
            return super.cancel();
        }

        private void postHostActionAborted(SystemId sysId) {

            DeployClientFactory.getLog().heavy(
                    "ActionWatcher::postHostActionAborted: posting action"
                            + " lost for: " + sysId);

            watcher.client
                    .uiFatalServerErrorUpdate(new ErrorMessage(
                            2L,
                            "Action droped from queue",
                            new SystemMessage(
                                    2L,
                                    DeployClient.res
                                            .getString("error_action_dropped"),
                                    sysId)));
        }
        // end postHostActionAborted()
    }
    // end WatcherTask
}
// end DeployActionWatcher
