package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;

/**
 * This class will encapsulate an installation record consisting of the installation
 * and its state. This enables all status information to be returned in one package. Note that this
 * class is immutable so that no threading issues can occur.
 *
 * @see Update
 */

public class Record implements Serializable {
    /**
     * Null when the record is built with the one-argument constructor.
     */
    private Update installation;
    private ActionResult state;

    /**
     * This constructor will set both the installation and the state. If any of the parameters are
     * <code>null</code> according to the rules of setInstallation(Update) and setState(ActionResult), 
     * an exception is thrown.
     *
     * @param installation The installation pertaining to this record.
     * @param state The state associated with this record.
     * @exception IllegalArgumentException If any of the parameters are <code>null</code>.
     */
    public Record(Update installation, ActionResult state) {
        // The installation is checked first, so with both null the message names the installation.
        if (!setInstallation(installation)) {
            throw new IllegalArgumentException("Invalid installation.");
        }
        if (!setState(state)) {
            throw new IllegalArgumentException("Invalid state.");
        }
    }

    /**
     * This constructor will set the state. If the parameter is not set according the rules of
     * setState(ActionResult), an exception is thrown. The installation of this record stays
     * <code>null</code>.
     *
     * @param state The current state associated with this record.
     * @exception IllegalArgumentException If any of the parameters are <code>null</code>.
     */
    public Record(ActionResult state) {
        // Only the state is set; getInstallation then returns null.
        if (!setState(state)) {
            throw new IllegalArgumentException("Invalid state.");
        }
    }

    /**
     * This method provides an equality object comparison of objects.
     *
     * @return The <code>true</code> if the object is equal to this one, <code>false</code> otherwise.
     */

    public boolean equals(Object otherObject) {
        if (otherObject instanceof Record) {
            Record otherInstall = (Record) otherObject;
            // Both the installation and the state must be equal.
            if ((getInstallation() == null ? otherInstall.getInstallation() == null : getInstallation().equals(otherInstall.getInstallation())) && getState().equals(otherInstall.getState())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method returns the installation for this record.
     *
     * @return The installation for this record.
     */
    public Update getInstallation() {
        return installation;
    }

    /**
     * This method will return the state associated with this installation.
     *
     * @return The state associated with this installation.
     */
    public ActionResult getState() {
        return state;
    }

    /**
     * This method returns a hash code for this object.
     *
     * @return The hash code for this object.
     */
    public int hashCode() {
        // Same two fields as equals, so equal records hash alike.
        return (getInstallation() == null ? 0 : getInstallation().hashCode()) ^ getState().hashCode();
    }

    /**
     * This method will set the Update field of this object.
     *
     * @param installation The Update field for this installation.
     */
    private boolean setInstallation(Update installation) {
        if (installation != null) {
            this.installation = installation;
            return true;
        }
        return false;
    }

    /**
     * This method will set the state for this installation.
     *
     * @param state The state associated with this installation.
     * @return boolean <code>false</code> if the state is <code>null</code>.
     */
    private boolean setState(ActionResult state) {
        if (state != null) {
            this.state = state;
            return true;
        }
        return false;
    }

    /**
     * This method will return a string holding the representation of the object.
     *
     * @return String The representation of an installation record.
     */
    public String toString() {
        // Gives "installation:state"; a missing installation prints as "null".
        return getInstallation() + ":" + getState();
    }
}
