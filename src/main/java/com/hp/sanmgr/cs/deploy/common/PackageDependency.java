package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;

/**
 * This class represents an dependency of one package upon another. More complex dependency
 * mechanisms can be built by adding <code>PackageDependency</code> objects to
 * <code>InstallPackage</code> objects to specify explicitly which packages and in which
 * version.
 */

public class PackageDependency implements Serializable {

    static final long serialVersionUID = -4022305696119732007L;

    /**
     * Both fields are non-null after construction, so equals, hashCode and toString use them
     * without checks.
     */
    private String id;
    private Version version;

    /**
     * This constructor will create the dependency with a required package name and version. If
     * either paramater is <code>null</code>, the constructor will throw an exception.
     *
     * @param packageId The required packages id.
     * @param packageVersion The required packages version.
     * @exception IllegalArgumentException If either of the parameters are <code>null</code>.
     */
    public PackageDependency(String packageId, Version packageVersion) {

        // The id is checked first, so with both null the message names the id.
        if (!setId(packageId)) {
            throw new IllegalArgumentException("Illegal id.");
        }
        if (!setVersion(packageVersion)) {
            throw new IllegalArgumentException("Illegal version.");
        }
    }


    /**
     * This method returns if this objects is equal to the other object. Tests here will be equality
     * of the package id and version and that the object is a <code>PackageDependency</code>.
     *
     * @return <code>true</code> if the other object is equal to this one, <code>false</code> otherwise.
     * @see InstallPackage
     */
    public boolean equals(Object otherObject) {
        if (otherObject instanceof PackageDependency) {
            PackageDependency otherDependency = (PackageDependency) otherObject;

            // Compares id and version only; a null argument fails instanceof and gives false.
            if (id.equals(otherDependency.getId()) && version
		    .equals(otherDependency.getVersion())) {
                return true;
            }
        }
        return false;
    }

   /**
    * Standard get method to retrieve package ID.
    *
    * @return The ID of the package.
    */
    public String getId() {
        return id;
    }

   /**
    * Standard get method to retrieve package version.
    *
    * @return The version of the object.
    */
    public Version getVersion() {
        return version;
    }

    /**
     * This will return the hash key for the package dependency as
     * the  XOR of the hashcode Id and Version.
     *
     * @see InstallPackage
     * @return The hashcode for the object.
     */
    public int hashCode() {
        // Same two fields as equals, so equal dependencies hash alike.
        return (id.hashCode() ^ version.hashCode());
    }

    private boolean setId(String packageId) {
        if (packageId != null) {
            id = packageId;
            return true;
        }
        return false;
    }

    private boolean setVersion(Version packageVersion) {
        if (packageVersion != null) {
            version = packageVersion;
            return true;
        }
        return false;
    }

    /**
     * This method will return the object as a string.
     *
     * @return String Regurgitation of the object in a string format.
     */
    public String toString() {
        // Example: id "core" with a version whose toString is "v" gives "core - v".
        return id + " - " + version.toString();
    }
}
