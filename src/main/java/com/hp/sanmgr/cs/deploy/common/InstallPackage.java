package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class encapsulates the information about a package and how to conduct an uninstall of the
 * package. A package is a set of files and possibly additional installation instructions that can
 * be installed together onto an OperatingSystem. This class is considered immutable for the
 * purpose of thread safety.
 *
 * @see java.lang.Comparable
 */

public class InstallPackage implements Comparable, Serializable {

    /**
     * Kept fixed so serialized instances stay compatible while the class changes. It must change
     * only when a field change breaks the serialized form.
     */
    static final long serialVersionUID = 1132805222280553551L;

    // Default Removal Options.
    /**
     * This option indicates whether or not the agent should reboot the system on which this
     * package is installed.
     */
    public static final String REBOOT_SYSTEM = "reboot";

    /**
     * This option indicates whether or not the agent should overwrite the files in the target
     * directory.
     */
    public static final String OVER_WRITE = "overwrite";

    /**
     * This option indicates whether or not the agent should shutdown the agent on which this
     * package is installed.
     */
    public static final String SHUTDOWN_AGENT = "shutdown";

    /**
     * Holds only PackageDependency elements. The constructor fills it, and nothing changes it
     * afterwards.
     */
    private Set dependencies;
    private String identifier;
    /**
     * Keyed by option type. The constructor always stores a "REMOVE" entry, and
     * getRemovalParameters depends on it.
     */
    protected Map installationOptions = new HashMap();
    private OperatingSystem operatingSystem;
    /**
     * Maps a String portion id to a Number size. setPortionSizes replaces the contents as a whole.
     */
    private Map portionSize = new HashMap();
    /**
     * Size in bytes. The value is -1 when not known, which is what the three-argument constructor
     * passes.
     */
    private long size;
    private Version version;

    /**
     * This constructor will set all parameters of this class.
     *
     * @param id The package id of this package.
     * @param os The operating systems for this version of the package.
     * @param packageVersion The Versions for this instance.
     * @param removalOptions The parameters used to uninstall packages that pick up arbitrary values.
     * @param packageDependencies The dependencies for this instance.
     * @param packageSize The size of the package.
     * @param portionSizes The size of individual portions of this package.
     * @exception IllegalArgumentException Thrown if any of the parameters are <code>null</code>.
     */
    public InstallPackage(String id, OperatingSystem os, Version packageVersion,
        Parameters removalOptions, Set packageDependencies, long packageSize, Map portionSizes) {

        // Must exist before setDependencies runs, because that method clears and fills this set
        // rather than assigning a new one.
        dependencies = new HashSet();
        // The checks run in this order, so with several bad arguments the message names the first
        // one that fails.
        if (!setId(id)) {
            throw new IllegalArgumentException("Invalid package ID.");
        }
        if (!setOperatingSystem(os)) {
            throw new IllegalArgumentException("Invalid operating system.");
        }
        if (!setVersion(packageVersion)) {
            throw new IllegalArgumentException("Invalid version.");
        }
        if (!setDependencies(packageDependencies)) {
            throw new IllegalArgumentException("Invalid dependencies.");
        }
        if (!setSize(packageSize)) {
            throw new IllegalArgumentException("Invalid size.");
        }
        if (!setRemovalOptions(removalOptions)) {
            throw new IllegalArgumentException("Invalid removal options.");
        }
        if (!setPortionSizes(portionSizes)) {
            throw new IllegalArgumentException("Invalid portions sizes.");
        }
    }

    /**
     * This constructor will set most parameters of this class, excluding the portion sizes.
     *
     * @param id The package id of this package.
     * @param os The operating systems for this version of the package.
     * @param packageVersion The Versions for this instance.
     * @param removalOptions The parameters used to uninstall packages that pick up arbitrary values.
     * @param packageDependencies The dependencies for this instance.
     * @param packageSize The size of the package.
     * @exception IllegalArgumentException Thrown if any of the parameters are <code>null</code>.
     */
    public InstallPackage(String id, OperatingSystem os, Version packageVersion,
        Parameters removalOptions, Set packageDependencies, long packageSize) {

        // Gives no portion sizes, so every lookup through getSize(String) then returns 0.
        this(id, os, packageVersion, removalOptions, packageDependencies, packageSize, new HashMap());
    }

    /**
     * This constructor will set most parameters of this class, excluding the portion sizes, all
     * removal options and dependencies.
     *
     * @param id The package id of this package.
     * @param os The operating systems for this version of the package, cannot be <code>null</code>.
     * @param packageVersion The Versions for this instance.
     * @exception IllegalArgumentException Thrown if any of the parameters are <code>null</code>.
     */
    public InstallPackage(String id, OperatingSystem os, Version packageVersion) {
        // Uses empty removal options and dependencies; a size of -1 marks the size as unknown.
        this(id, os, packageVersion, new Parameters(), new HashSet(), -1);
    }

    /**
     * This constructor duplicates all the parameters in the provided package.
     *
     * @param iPackage The <code>InstallPackage</code> to duplicate.
     */
    public InstallPackage(InstallPackage iPackage) {
        // Portion sizes are not copied, so the new package reports none. Dependencies and removal
        // options are copied into new collections, not shared.
        this(iPackage.getId(), iPackage.getOperatingSystem(), iPackage.getVersion(),
            iPackage.getRemovalParameters(), iPackage.getDependencies(), iPackage.getSize());
    }

    /**
     * This constructor duplicates all the parameters in the provided package besides the
     * <code>Version</code>.
     *
     * @param iPackage The <code>InstallPackage</code> to duplicate.
     */
    public InstallPackage(InstallPackage iPackage, Version version) {
        // As above, portion sizes are dropped; only the version differs from the source.
        this(iPackage.getId(), iPackage.getOperatingSystem(), version, iPackage.getRemovalParameters(),
            iPackage.getDependencies(), iPackage.getSize());
    }

    /**
     * This method records the size of a package portion in this instance.
     *
     * @param portionId The id of the portion.
     * @param size The size of the portion.
     */
    private boolean addPortionSize(String portionId, Number size) {
        portionSize.put(portionId, size);
        return (true);
    }

    /**
     * This method returns the priority value of the the other <code>InstallPackage</code> as compared
     * to this one, comparing first by package id, and then by version. This enables InstallPackage
     * instances to easily be used by services such as <code>TreeSet</code>. This method is included
     * so that this class implements the <code>Comparable</code> interface.
     *
     * @param otherObject The object to compare with, which must be an instance of InstallPackage.
     *
     * @exception ClassCastException Thrown if other object is not an InstallPackage object.
     *
     * @see Version#compareTo
     */
    public int compareTo(Object otherObject) {
        // Throws ClassCastException for anything that is not an InstallPackage, and
        // NullPointerException for null.
        InstallPackage otherPackage = (InstallPackage) otherObject;
        // The operating system takes no part in the ordering. Packages that differ only by
        // operating system compare as 0, and a TreeSet keeps just one of them.
        int compare = getId().compareTo(otherPackage.getId());

        if (compare == 0) {
            compare = getVersion().compareTo(otherPackage.getVersion());
        }
        return compare;
    }

    /**
     * This method returns if this objects is equal to the other object. Tests here will be equality
     * of all the non removal parameters and that the other object is an InstallPackage.
     *
     * @return boolean return if the other object is equal to this one or not
     */
    public boolean equals(Object otherObject) {
        // Null fails instanceof and gives false. Removal options, dependencies, size and portions
        // are ignored.
        if (otherObject instanceof InstallPackage) {
            InstallPackage otherPackage = (InstallPackage) otherObject;

            if (getId().equals(otherPackage.getId())
                    && getOperatingSystem().equals(otherPackage.getOperatingSystem())
                    && getVersion().equals(otherPackage.getVersion())) {

                return true;
            }
        }
        return false;
    }

    /**
     * This method will generate a hash key using the package id, operating system and version.
     *
     * @return int The hash key of this object.
     */
    public int hashCode() {
        // Uses the same three fields as equals, so equal packages hash alike.
        return getId().hashCode() ^ getOperatingSystem().hashCode() ^ getVersion().hashCode();
    }

    /**
     * This retrieves the dependencies for this package.
     *
     * @return Set An unmodifiable set of the dependencies.
     */
    public Set getDependencies() {
        // Read-only view of the live set; since nothing changes it after construction, it behaves
        // like a snapshot.
        return Collections.unmodifiableSet(dependencies);
    }

    /**
     * This will return the package id of this package.
     *
     * @return String The package id of this package.
     */
    public String getId() {
        return identifier;
    }

    /**
     * This method will return the <code>Parameters</code> used to remove this package.
     *
     * @return Parameters The parameters used for removal of this package.
     */
    public Parameters getRemovalParameters() {
        return getOptionParameters("REMOVE");
    }

    /**
     * This method will return an immutable copy of the <code>Parameters</code> used for the
     * identified option.
     *
     * @return Parameters The parameters used for installation/removal of a package.
     */
    protected Parameters getOptionParameters(String type) {
        // An absent type gives null here, which the Parameters copy constructor cannot take. Only
        // "REMOVE" is always present.
        Parameters options = (Parameters) installationOptions.get(type);
        // Copy then freeze, so callers can neither change the stored options nor see later changes
        // to them.
        Parameters copy = new Parameters(options);
        copy.setImmutable();

        return copy;
    }

    /**
     * This will return the operating system for this package.
     *
     * @return OperatingSystem The operating system this package can be installed upon.
     */
    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }

    /**
     * This will return the set of package portions for this package.
     *
     * @return Set Set of package portion ids that can make up this package.
     */
    public Set getPackagePortions() {
        if (portionSize == null) {
            return (new HashSet());
        } else {
            // A fresh copy of the ids; changing it does not affect this package.
            return (new HashSet(portionSize.keySet()));
        }
    }

    /**
     * This will return the size of this package.
     *
     * @return long Size of the package in bytes, -1 if not known.
     */
    public long getSize() {
        return size;
    }

    /**
     * This will return the size of a package portion item of the package in bytes.
     *
     * @return long Size of the package in bytes, 0 if not known or
     * portion is not part of package.
     * @exception IllegalArgumentException Thrown if the portionId parameter is <code>null</code>.
     */
    public long getSize(String portionId) {
        if (portionId == null) {
            throw new IllegalArgumentException("Invalid portion id");
        }
        // An absent id and a stored null both give 0.
        Number size = (Number) portionSize.get(portionId);

        if (size != null) {
            return size.longValue();
        } else {
            return 0;
        }
    }

    /**
     * This will return the version of this package.
     *
     * @return Version The version of this package.
     */
    public Version getVersion() {
        return version;
    }

    /**
     * This method will set the dependencies for this package instance in a defensive manner.
     *
     * @param packageDependencies The Set of packageDependencies to use for this instance.
     */
    private boolean setDependencies(Set packageDependencies) {
        // All elements are checked before the current set is touched, so a rejected set leaves it
        // as it was. A null element fails the instanceof test; an empty set is accepted.
        if (packageDependencies != null) {
            boolean nonPackage = false;

            Iterator iteration = packageDependencies.iterator();
            while (iteration.hasNext()) {
                if (!(iteration.next() instanceof PackageDependency)) {
                    nonPackage = true;
                }
            }
            if (!nonPackage) {
                dependencies.clear();
                dependencies.addAll(packageDependencies);

                return true;
            }
        }
        return false;
    }

    /**
     * This method will set the ID of this package.
     *
     * @param id The ID of this package.
     */
    private boolean setId(String id) {
        if (id != null) {
            identifier = id;

            return true;
        }
        return false;
    }

    /**
     * This method will set the operating system associated with this package.
     *
     * @param os The operating system associated with this package.
     */
    private boolean setOperatingSystem(OperatingSystem os) {
        if (os != null) {
            operatingSystem = os;

            return true;
        }
        return false;
    }

    /**
     * This method will set packages portions for this package.
     *
     * @param aPortionSizes The map of package portion sizes for this package instance.
     */
    private boolean setPortionSizes(Map aPortionSizes) {
        boolean success = true;

        // A null map throws NullPointerException here. Entries go to a temporary map first, so a
        // non-String key or non-Number value leaves portionSize unchanged and gives false.
        Iterator iteration = aPortionSizes.keySet().iterator();
        try {
            java.util.Map tmpPortions = new HashMap();
            while (iteration.hasNext()) {
                String portionId = (String) iteration.next();
                Number size = (Number) aPortionSizes.get(portionId);

                tmpPortions.put(portionId, size);
            }
            if (success) {
                portionSize.clear();
                portionSize.putAll(tmpPortions);
            }
        } catch (ClassCastException exception) {
            success = false;
        }
        return (success);
    }

    /**
     * This method will set removal options for the package.
     *
     * @param options The uninstall options for the package, must not be <code>null</code>.
     */
    private boolean setRemovalOptions(Parameters options) {
        if (options != null) {
            // Stored as a copy, so later changes to the caller's Parameters do not reach this
            // package.
            Parameters removalParameters = new Parameters(options);

            installationOptions.put("REMOVE", removalParameters);

            return true;
        }
        return false;
    }

    /**
     * This method will set the size of the package.
     *
     * @param packageSize The size of the package in bytes.
     */
    private boolean setSize(long packageSize) {
        // Any value is accepted, including negatives; -1 is the "not known" value.
        size = packageSize;
        return true;
    }

    /**
     * This method will set the version of this package.
     *
     * @param packageVersion The version associated with this instance.
     */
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
     * @return String Regurgitation of the object as a string.
     */
    public String toString() {
        // Gives "id:version:[os]", with each part from its own toString.
        return getId() + ":" + getVersion() + ":[" + getOperatingSystem() + "]";
    }
}
