package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;

/**
 * This class encapsulates user identity and access credentials related to a login. This class is
 * immutable, meaning once created the username and password cannot be changed.
 *
 */

public class Login implements Serializable {
    static final long serialVersionUID = 435439673323555963L;

    /**
     * Built by the private constructor with both fields null, so isValid is false. The public
     * constructor never leaves the password null.
     */
    public static final Login INVALID_LOGIN = new Login();

    private String password;
    private String userName;

    /**
     * This constructor is used for construction the invalid login.
     *
     */
    private Login() {
    }

    /**
     * This constructor requires the username and password.
     * 
     * No assumptions are made concerning the login as being valid simply from an object
     * instantiation. Upon use the state should be checked.
     * 
     * @exception IllegalArgumentException If either the username or password or both are null.
     */
    public Login(String aUserName, String aPassword) {
        // The password is checked first, so when both are null the message names the password.
        if (!setPassword(aPassword)) {
            throw new IllegalArgumentException("Invalid password");
        }
        if (!setUserName(aUserName)) {
            throw new IllegalArgumentException("Invalid username");
        }
    }

    /**
     * This method returns if the other object is equal to this object. The object is equal if it is
     * an instance of Login.class, it wraps the same username and the password is the same.
     *
     * @return boolean <code>true</code> if the other object is equal to this one, false otherwise.
     */
    public boolean equals(Object otherObject) {
        if (otherObject instanceof Login) {
            Login otherLogin = (Login) otherObject;
            // Two invalid logins are equal whatever their user names. A valid login and an invalid
            // one are never equal.
            if (isValid() && otherLogin.isValid()) {
                if (otherLogin.getPassword().equals(getPassword()) &&
                        otherLogin.getUserName().equals(getUserName())) {
                    return true;
		}            
            } else if (isValid() == otherLogin.isValid()) {
                // Equality holds if the objects are both invalid.
                return true;
            }
        }
        return false;
    }

    /**
     * This method gets the password for this user's login.
     *
     * @return String The password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * This method gets the user's username for this user's login.
     *
     * @return String The username.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * This method returns the hash code of the object. The hash code is the XOR of the hash code of
     * the password and the username.
     *
     * @return int The hash code of the object.
     */
    public int hashCode() {
        if (isValid()) {
            return (getPassword().hashCode() ^ getUserName().hashCode());
        } else {
            // One fixed value for every invalid login, matching equals, which treats all invalid
            // logins as equal.
            return -514023789;
        }
    }

    /**
     * This method returns if this login has a set password and is therefore valid.
     *
     * @return boolean <code>true</code> if the password has a value set,
     *			<code>false</code> otherwise.
     */
    public boolean isValid() {
        // Validity rests on the password alone; the user name is not looked at.
        if (password != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This sets the password.
     *
     * @param aPassword This user's password.
     */
    private boolean setPassword(String aPassword) {
        if (aPassword != null) {
            password = aPassword;

            return true;
        }
        return false;
    }

    /**
     * This sets the userName.
     *
     * @param aUserName The user's username.
     */
    private boolean setUserName(String aUserName) {
        if (aUserName != null) {
            userName = aUserName;

            return true;
        }
        return false;
    }

    /**
     * This method returns a string representation of the Login using the userName and password.
     *
     * @return String The login represented as username:password.
     */
    public String toString() {
        if (isValid()) {
            // Example: user "admin" with password "x" gives "admin:x".
            return (userName + ":" + password);
        } else {
            return "Invalid login";
        }
    }

}
