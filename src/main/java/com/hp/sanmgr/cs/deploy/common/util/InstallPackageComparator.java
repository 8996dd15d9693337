/*
 * Decides whether two install packages match. They must have equal ids, compatible operating
 * systems as judged by the superclass, and compatible versions under the superclass's -1 wildcard
 * rule.
 */
package com.hp.sanmgr.cs.deploy.common.util;

import com.hp.sanmgr.cs.deploy.common.InstallPackage;

import java.util.Collection;
import java.util.Iterator;

public class InstallPackageComparator extends OperatingSystemComparator {
    private InstallPackage    thePackage;

    /**
     * The package's operating system goes to the superclass for OS checks; the package itself is
     * kept for the id and version checks.
     */
    public InstallPackageComparator(InstallPackage aPackage) {
        super(aPackage.getOperatingSystem());
        thePackage = aPackage;
    }

    /**
     * Determines whether or not this package is contained in a collection.
     * @param otherPackages
     * @return
     */
    public boolean inCollection(Collection otherPackages) {
        // Null yields false. Elements that are not InstallPackage are skipped, so a collection of
        // only other types also yields false.
        if (otherPackages == null)
            return false;

        Iterator i = otherPackages.iterator();
        while (i.hasNext()) {
            Object obj = i.next();
            if (obj instanceof InstallPackage) {
                if (isCompatible((InstallPackage)obj))
                    return true;
            }
        }
        return false;
    }




    /**
     * All three checks must hold; a different id fails at once, before the OS or version is
     * examined.
     */
    public boolean isCompatible(InstallPackage otherPackage) {
        if (thePackage.getId().equals(otherPackage.getId()) &&
            isCompatible(otherPackage.getOperatingSystem()) &&
            isCompatible(thePackage.getVersion(), otherPackage.getVersion()))
            return true;

        return false;
    }


    /**
     * Builds a comparator around the first package and tests the second against it.
     */
    public static boolean isCompatible(InstallPackage firstPackage, InstallPackage secondPackage) {
        InstallPackageComparator comparator = new InstallPackageComparator(firstPackage);
        return comparator.isCompatible(secondPackage);
    }
}
