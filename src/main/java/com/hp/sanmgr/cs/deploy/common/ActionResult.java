/*
 * Records the outcome of one deploy action: the DeployAction, success and in-progress flags,
 * warnings, and start and stop times. A result is created either in progress or with a restored
 * state. Warnings are accepted only while it is in progress, and completed closes it exactly once,
 * setting the stop time. Accessors and mutators are synchronized on the instance so the flags,
 * warnings and stop time are read and changed together.
 */
package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The result of a deploy action.
 */
public class ActionResult implements Serializable {

  /** For tracking the file format compatability. */
  static final long serialVersionUID = 6020391372496715362L;

  /** Indication of whether the action is in progress. */
  private volatile boolean inProgress = true;

  /** Indication of whether the action was successful. */
  private volatile boolean successful;

  /** The warnings that occurred for the action. */
  private List warnings = new LinkedList();

  /** The time the action started. */
  private Date startTime;

  /** The time the action stopped. */
  private Date stopTime;

  /** The action itself. */
  private DeployAction action;

  /**
   * Starts a new in-progress result for a DeployAction built from the system and name, with the
   * current time as the start.
   */
  public ActionResult(SystemId system, String aName) {

    this(new DeployAction(system, aName), new Date());
  }

  /**
   * A new result is marked in progress and successful, with no warnings and no stop time.
   */
  public ActionResult(DeployAction anAction, Date start) {

    this(anAction, true, true, new LinkedList(), start, null);
  }

  /**
   * Throws IllegalArgumentException for a null action or start time, or for a null stop time when
   * the result is not in progress; a null warning list is treated as empty.
   */
  public ActionResult(DeployAction anAction, boolean wasSuccessful, boolean wasInProgress,
      List allWarnings, Date start, Date stop) {

    if (!setAction(anAction)) {

      throw new IllegalArgumentException("Invalid action");
    }

    if (allWarnings != null) {

      // Warnings are added before the inProgress field is assigned, while it still holds its
      // initial true, so addWarning accepts them even when a completed result is being rebuilt.
      if (!setWarnings(allWarnings)) {

        throw new IllegalArgumentException("Invalid warnings.");
      }
    }

    successful = wasSuccessful;

    inProgress = wasInProgress;

    if (!setStartTime(start)) {

      throw new IllegalArgumentException("Invalid start time.");
    }

    // The stop argument is ignored while in progress, so stopTime stays null and getStopTime
    // throws.
    if (!wasInProgress) {

      if (!setStopTime(stop)) {

        throw new IllegalArgumentException("Invalid stop time.");
      }
    }
  }

  public ActionResult(SystemId systemId, String aName, boolean wasSuccessful, boolean wasInProgress,
      List allWarnings, Date start, Date stop) {

    this(new DeployAction(systemId, aName), wasSuccessful, wasInProgress, allWarnings, start, stop);
  }

  /**
   * Returns false for a null warning or once the result is completed.
   */
  public synchronized boolean addWarning(Warning warning) {

    if (warning != null && inProgress()) {

      return warnings.add(warning);
    }

    return false;
  }

  /**
   * Every element is tried; the result is false if any one is rejected, for example a list holding
   * a warning and a null gives false, but the valid warning is still added.
   */
  public synchronized boolean addWarnings(List warnings) {

    boolean allAdded = true;

    if (warnings != null) {

      Iterator iterator = warnings.iterator();

      while (iterator.hasNext()) {

        Warning warning = (Warning) iterator.next();

        allAdded &= addWarning(warning);
      }
    }

    return allAdded;
  }

  /**
   * Mark the action as completed.
   * 
   * @exception IllegalStateException is thrown if the action is already completed when calling this
   *            method.
   */
  public synchronized void completed(boolean wasSuccessful) {

    if (inProgress()) {

      successful = wasSuccessful;

      inProgress = false;

      stopTime = new Date();

    } else {

      throw new IllegalStateException("Already completed.");
    }
  }

  /**
   * The warning is added before completing because addWarning rejects warnings afterwards; a null
   * warning is skipped.
   */
  public synchronized void completed(Warning warning, boolean wasSuccessful) {
    addWarning(warning);

    completed(wasSuccessful);
  }

  public final synchronized boolean equals(Object otherObject) {

    if (otherObject instanceof ActionResult) {

      ActionResult otherState = (ActionResult) otherObject;

      if (inProgress() == otherState.inProgress()) {

        if (isSuccessful() == otherState.isSuccessful()) {

          if (getStartTime().equals(otherState.getStartTime())) {

            if (getAction().equals(otherState.getAction())) {

              if (getWarnings().equals(otherState.getWarnings())) {

                // Stop times are compared only for completed results, since getStopTime throws
                // while in progress.
                if (inProgress()) {

                  return true;

                } else {

                  if (getStopTime().equals(otherState.getStopTime())) {

                    return true;
                  }
                }
              }
            }
          }
        }
      }
    }

    return false;
  }

  /** Get the action being done. */
  public DeployAction getAction() {

    return action;
  }

  public synchronized Date getStartTime() {

    return startTime;
  }

  /** Get the current status of the action. */
  public synchronized String getStatus() {

    // The status is the stage name of the action's current sequence.
    return action.getCurrentSequence().getStageName();
  }

  public synchronized Date getStopTime() {

    if (stopTime == null) {

      throw new IllegalStateException("Still in progress.");
    }

    return stopTime;
  }

  /** Get the current task being done. */
  public String getTask() {

    return action.getName();
  }

  /**
   * Returns a read-only view of the internal list, not a copy.
   */
  public synchronized List getWarnings() {

    return Collections.unmodifiableList(warnings);
  }

  /**
   * Based only on the action, which equals also compares, so equal results have equal hash codes.
   */
  public final synchronized int hashCode() {

    return getAction().hashCode();
  }

  public synchronized boolean inProgress() {

    return inProgress;
  }

  public synchronized boolean isSuccessful() {

    return successful;
  }

  private boolean setStartTime(Date start) {

    if (start != null) {

      startTime = start;

      return true;
    }

    return false;
  }

  private boolean setStopTime(Date stop) {

    if (stop != null) {

      stopTime = stop;

      return true;

    } else {

      return false;
    }
  }

  private boolean setAction(DeployAction anAction) {

    if (anAction != null) {

      action = anAction;

      return true;

    } else {

      return false;
    }
  }

  private boolean setWarnings(List allWarnings) {

    if (allWarnings != null) {

      Iterator iteration = allWarnings.iterator();

      while (iteration.hasNext()) {

        Object aWarning = iteration.next();

        // Elements that are not Warning instances are skipped without error.
        if (aWarning instanceof Warning) {

          if (!addWarning((Warning) aWarning)) {

            return false;
          }
        }
      }

      return true;

    } else {

      return false;
    }
  }

  public String toString() {

    // An in-progress result prints "-" in place of the stop time because getStopTime would throw.
    if (!inProgress()) {

      return getAction() + ":" + inProgress() + ":" + isSuccessful() + "{" + getStartTime() + ":"
          + getStopTime() + "}" + "-" + getWarnings();

    } else {

      return getAction() + ":" + inProgress() + ":" + isSuccessful() + "{" + getStartTime()
          + ":-}" + "-" + getWarnings();
    }
  }
}
