package com.hp.sanmgr.cs.deploy.common;

import com.hp.sanmgr.cs.harvester.handlers.ActionSequence;
import com.hp.sanmgr.cs.harvester.handlers.DefaultSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is set to a specific system and it specifies which actions that the system should
 * complete for a deploy operation.
 */
public class DeployAction extends ActionSequence {

  /** For tracking the file format compatability. */
  static final long serialVersionUID = 504815006917164053L;

  /** The system that the actions are relevant to. */
  private SystemId system;

  /** The sequences used when none are given. */
  private static final List DEFAULT_SEQUENCES;

  static {
    // Every action built with the two-argument constructor is given this same list instance, which
    // holds one DefaultSequence.
    DEFAULT_SEQUENCES = new ArrayList();

    DEFAULT_SEQUENCES.add(new DefaultSequence());
  }

  public DeployAction(SystemId aSystem, String aName) {

    super(aName, DEFAULT_SEQUENCES);

    system = aSystem;
  }

  public DeployAction(SystemId aSystem, String aName, List allSequences) {

    super(aName, allSequences);

    system = aSystem;
  }

  public DeployAction(SystemId aSystem, String aName, int activeSequence, List allSequences) {

    super(aName, activeSequence, allSequences);

    system = aSystem;
  }

  /**
   * Equal only when the base sequence equality holds and the system ids match. A null system
   * throws NullPointerException here and in hashCode.
   */
  public boolean equals(Object otherObject) {

    if (super.equals(otherObject)) {

      if (otherObject instanceof DeployAction) {

        DeployAction otherAction = (DeployAction) otherObject;

        return getSystemId().equals(otherAction.getSystemId());
      }
    }

    return false;
  }

  /** Get the system that the action is set to. */
  public SystemId getSystemId() {

    return system;
  }

  public int hashCode() {

    // XOR of the base hash and the system hash.
    return super.hashCode() ^ system.hashCode();
  }

  public String toString() {

    return system + super.toString();
  }
}
