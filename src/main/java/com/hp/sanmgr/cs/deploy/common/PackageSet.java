package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * This class represents a set of packages. These would represent an agent or categories of similar
 * installation types. A PackageSet contains multiple install packages
 *
 */

public class PackageSet implements Serializable {

    static final long serialVersionUID = 2021305676169752017L;

    private String id;
    /**
     * Holds only InstallPackage elements, compared by their equals (id, operating system and
     * version).
     */
    private java.util.Set packages;

    /**
     * This constructor will set the id and packages for this class.
     *
     * @param packageId The id for this package set.
     * @param allPackages A set of all the packages in the set
     * @exception IllegalArgumentException Thrown if any of the parameters are <code>null</code>
     */
    public PackageSet(String packageId, Set allPackages) {
        // Must exist before setPackages, which clears and fills it.
        packages = new java.util.HashSet();

        if (!setId(packageId)) {
            throw new IllegalArgumentException("Invalid package ID.");
        }
        if (!setPackages(allPackages)) {
            throw new IllegalArgumentException("Invalid packages.");
        }
    }

    /**
     * Add a new package to this package set.
     *
     * @param aPackage The package to be added.
     * @return boolean <code>false</code> if the package is <code>null</code> or already present.
     */
    private boolean addPackage(InstallPackage aPackage) {
        if (aPackage != null) {
            // HashSet.add returns false for an equal package already present, and setPackages
            // treats that as failure.
            return (packages.add(aPackage));
        }
        return false;
    }

    /**
     * Two sets with the same id are equal whatever packages they hold; hashCode matches this by
     * using the id alone.
     */
    public boolean equals(Object otherObject) {
        if (otherObject instanceof PackageSet) {
            PackageSet otherSet = (PackageSet) otherObject;

            return (getId().equals(otherSet.getId()));
        }
        return false;
    }

    public String getId() {
        return id;
    }

   /**
    * This will return the ids of the packages in this set.
    *
    * @return Collection A list of ids of the packages in this set.
    */
    public Collection getPackageIds() {
        // Holds one id per package, so an id repeats when several versions or operating systems of
        // it are present. The order follows the hash set.
        Collection packageIds = new LinkedList();
        java.util.Iterator iteration = packages.iterator();
        while (iteration.hasNext()) {
            InstallPackage iPackage = (InstallPackage) iteration.next();
            packageIds.add(iPackage.getId());
        }
        return packageIds;

    }

   /**
    * This will return the packages in this set with the specified package id..
    *
    * @return Collection A list of packages.
    */
    public Collection getPackages(String packageId) {
        Collection fPackages = new LinkedList();
        java.util.Iterator iteration = packages.iterator();
        while (iteration.hasNext()) {
            InstallPackage iPackage = (InstallPackage) iteration.next();
            // A null packageId matches nothing and gives an empty list.
            if (iPackage.getId().equals(packageId)) {
                fPackages.add(iPackage);
            }
        }
        return fPackages;
    }

    /**
     * This will return the packages in this installation set.
     *
     * @return Set Obtain the set of packages that corresponds to this installation set.
     */
    public Set getPackages() {
        // Read-only view; nothing changes the set after construction.
        return Collections.unmodifiableSet(packages);
    }

    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * This method will set the ID of this set.
     *
     * @param packageId The ID of this installation set.
     */
    private boolean setId(String packageId) {
        if (packageId != null) {
            id = packageId;

            return true;
        }
        return false;
    }

    /**
     * This method will set the packages associated with this installation set.
     *
     * @param allPackages The set of installation packages for this set.
     */
    private boolean setPackages(Set allPackages) {
        if (allPackages != null) {
            // Cleared before validation, so a failure leaves a partly filled set. The constructor
            // then throws, so no such instance is returned.
            packages.clear();
            Iterator iteration = allPackages.iterator();
            while (iteration.hasNext()) {
                Object aPackage = iteration.next();
                // A null element fails this test as well.
                if (!(aPackage instanceof InstallPackage)) {
                    return false;
                }
                if (!addPackage((InstallPackage) aPackage)) {
                    return false;
                }
            }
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
        return getId() + getPackages().toString();
    }

}
