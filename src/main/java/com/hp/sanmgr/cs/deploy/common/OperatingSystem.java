package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class represents a particular operating system which the Deployment Server can accommodate.
 * Collections of operating systems are therefore used to indicate the environment a package can be
 * deployed into. The class is immutable once created so that the instance can be used in a
 * thread-safe manner.
 *
 */

public class OperatingSystem implements java.io.Serializable {

    static final long serialVersionUID = 5988627714949221279L;

    /**
     * This identifier implies all operating systems.
     */
    public static final String ANY_OS = "ALL";

    /**
     * This is a dummy operating system that implies all operating systems.
     */
    public static final OperatingSystem ANY_OPERATING_SYSTEM =
	new OperatingSystem(ANY_OS, Platform.ANY_PLATFORM, Version.ANY_VERSION);

    /**
     * This set of operating systems implies any UNIX like operating system.
     */
    public static final String ANY_UNIX = "UNIX";

    /**
     * This OS defines IBM-AIX.
     */
    public static final String AIX = "AIX";

    /**
     * This collection holds the UNIX like operating systems.
     */
    public static final Collection ALL_UNIX = Collections.unmodifiableList(
	Arrays.asList(new Object[] {AIX, OperatingSystem.HPUX, OperatingSystem.LINUX,
	    OperatingSystem.SOLARIS}));

    /**
     * This collection holds all the known operating systems.
     */
    public static final Collection ALL_OPERATING_SYSTEMS = Collections.unmodifiableList(Arrays.asList(
 	    new Object[] {AIX, OperatingSystem.HPUX, OperatingSystem.LINUX, OperatingSystem.NETWARE,
 	        OperatingSystem.OPEN_VMS, OperatingSystem.SOLARIS, OperatingSystem.TRU64,
 	        OperatingSystem.WINDOWS}));

    /**
     * This OS defines, HP-UX.
     */
    public static final String HPUX = "HP-UX";

    /**
     * This OS defines the unknown case.
     */
    public static final OperatingSystem UNKNOWN_OS = new OperatingSystem();

    /**
     * This OS defines, Linux.
     */
    public static final String LINUX = "Linux";

    /**
     * This OS defines, Netware.
     */
    public static final String NETWARE = "Netware";

    /**
     * This OS defines, OpenVMS.
     */
    public static final String OPEN_VMS = "ovms";

    /**
     * This OS defines, SunOS.
     */
    public static final String SOLARIS = "SunOS";

    /**
     * This OS defines, TRU64 UNIX.
     */
    public static final String TRU64 = "OSF1";

    /**
     * This defines an OS type, Windows.
     */
    public static final String WINDOWS = "Windows_NT";

    /**
     * This is an unknown operating system, and should be used to in the case where the agent could
     * not determine the operating system.
     */
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Never null after construction, so equals and hashCode use it without checks.
     */
    private String id;
    private String platform;
    /**
     * Sorted by the Version ordering and never empty after construction. Versions that the
     * ordering treats as equal are kept once.
     */
    private java.util.SortedSet versions;

    /**
     * private Constructor for Unknown OS
     */
    private OperatingSystem() {
        // Must exist before addVersion, which adds to it.
        versions = new java.util.TreeSet();

	// The unknown operating system carries exactly this one version, so getVersion still has a
	// value.
	Version aVersion = new Version(-1, -1, -1, -1);

        addVersion(aVersion);
	setId(OperatingSystem.UNKNOWN);
        setPlatform(Platform.UNKNOWN);
    }

    /**
     * This constructor will require an operating system name and platform and a version of this
     * operating systems platform instance.
     *
     * @param osId The id of this operating system.
     * @param systemPlatform The platform corresponding to this operating system.
     * @param aVersion The version of this operating system.
     * @exception IllegalArgumentException If any of the parameters are <code>null</code>
     */
    public OperatingSystem(String osId, String systemPlatform, Version aVersion) {
        // The order of checks decides the message: a null version is reported before a null id or
        // platform.
        versions = new java.util.TreeSet();

        if (!addVersion(aVersion)) {
            throw new IllegalArgumentException("Invalid version.");
        }
        if (!setId(osId)) {
            throw new IllegalArgumentException("Invalid OS Id.");
        }
        if (!setPlatform(systemPlatform)) {
            throw new IllegalArgumentException("Invalid platform.");
        }
    }

    /**
     * This constructor will require an operating system name and platform and any versions of this
     * operating system platform instance.
     *
     * @param osId The id of this operating system.
     * @param systemPlatform The platform corresponding to this operating system.
     * @param allVersions The versions of this operating system.
     *
     * @exception IllegalArgumentException If any of the parameters are <code>null</code>, the set
     *            is empty or holds an element that is not a Version.
     */
    public OperatingSystem(String osId, String systemPlatform, Set allVersions) {
        versions = new java.util.TreeSet();

        // Fails for a null or empty set, a null or non-Version element, or two elements the sorted
        // set treats as the same version.
        if (!setVersions(allVersions)) {
            throw new IllegalArgumentException("Invalid versions.");
        }
        if (!setId(osId)) {
            throw new IllegalArgumentException("Invalid OS Id.");
        }
        if (!setPlatform(systemPlatform)) {
            throw new IllegalArgumentException("Invalid platform.");
        }
    }

    /**
     * This method adds a Version to this operating system defensively.
     *
     * @param aVersion The version of the operating system.
     */
    private boolean addVersion(Version aVersion) {
        if (aVersion != null) {
            // TreeSet.add returns false for a version already present under the ordering, and
            // setVersions treats that as an error.
            return (versions.add(aVersion));
        }
        return false;
    }

    /**
     * This method returns if the considered object is equal to this objects. The requirements for
     * equality are that the operating systems have the same versions, id and platform.
     * This method is included so that this class implements the equals interface.
     *
     * @param otherObject The object to compare for equality.
     * @return boolean Returns <code>true</code> if the other object is the same as this one,
     *         <code>false</code> otherwise.
     */
    public boolean equals(Object otherObject) {
        if (otherObject instanceof OperatingSystem) {
            OperatingSystem otherOs = (OperatingSystem) otherObject;

            // Check if identifiers and platforms are equal.
            if (otherOs.getId().equals(getId()) && otherOs.getPlatform().equals(getPlatform())) {

                // Check to see if versions are all the same.
                Set otherVersions = otherOs.getVersions();
                // Equal sizes plus every version of the other found here means both sets hold the
                // same versions. Membership uses the sorted set's ordering, not equals.
                if (otherVersions.size() == versions.size()) {
                    boolean allPresent = true;
                    Iterator iteration = otherVersions.iterator();
                    while (iteration.hasNext() && allPresent) {
                        Version version = (Version) iteration.next();
                        if (!versions.contains(version)) {
                            allPresent = false;
                        }
                    }
                    if (allPresent) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * This retrieves the operating system identifier as a String.
     *
     * @return String The operating system identifier.
     */
    public String getId() {
        return id;
    }

    /**
     * This retrieves the platform identifier as a String.
     *
     * @return String The platform identifier.
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * This retrieves the Version's of the operating system.
     *
     * @return Version The lowest specified Version for this operating system.
     */
    public Version getVersion() {
        // Smallest version in ascending order. first() never finds the set empty, because every
        // constructor adds at least one version.
        return ((Version) versions.first());
    }

    /**
     * This retrieves the set of Version's of the operating system.
     *
     * @return SortedSet A set of versions for this operating system sorted by ascending order.
     */
    public java.util.SortedSet getVersions() {
        // Read-only view; the set is not changed after construction.
        return Collections.unmodifiableSortedSet(versions);
    }

    /**
     * This method returns a hash key for this object.
     *
     * @return int A hash key for the operating system.
     */
    public int hashCode() {
        // XOR over the versions does not depend on iteration order, and it covers the same fields
        // as equals.
        int hashCode = id.hashCode();

        Iterator iteration = versions.iterator();
        while (iteration.hasNext()) {
            Version version = (Version) iteration.next();
            hashCode = hashCode ^ version.hashCode();
        }
        hashCode = hashCode ^ platform.hashCode();

        return hashCode;
    }

    /**
     * This sets the Operating system id for the operating system.
     *
     * @param osId The operating systems identifier
     */
    private boolean setId(String osId) {
        if (osId != null) {
            id = osId;

            return true;
        }
        return false;
    }

    /**
     * This sets the platform for this Operating System.
     *
     * @param systemPlatform The platform identifier of the operating system.
     */
    private boolean setPlatform(String systemPlatform) {
        if (systemPlatform != null) {
            platform = systemPlatform;

            return true;
        }
        return false;
    }

    /**
     * This sets all the versions of this operating system from the supplied versions.
     *
     * @param allVersions The set of versions associated with this operating system.
     * @return boolean <code>false</code> if the set is <code>null</code> or of size zero, or any
     *         element is not a Version or could not be added, otherwise <code>true</code>.
     */
    private boolean setVersions(Set allVersions) {
        if (allVersions != null) {
            // An empty set is rejected so the operating system always has a version.
            if (allVersions.size() < 1) {
                return false;
            }
            try {
                // Clearing first leaves no partial state in use, because this runs only from a
                // constructor that throws on failure.
                versions.clear();
                Iterator iteration = allVersions.iterator();
                while (iteration.hasNext()) {
                    // A non-Version element throws ClassCastException, which is caught below as
                    // failure.
                    Version aVersion = (Version) iteration.next();
                    if (!addVersion(aVersion)) {
                        return false;
                    }
                }
                return true;
            } catch (ClassCastException exception) {
                return false;
            }
        }
        return false;
    }

    /**
     * This method will return the object as a string.
     *
     * @return String Regurgitation of this object as a string.
     */
    public String toString() {
        // Gives a shape like "Linux:{v1,v2}:IA-32", with versions in ascending order, each from
        // its toString.
        StringBuffer buffer = new StringBuffer();

        buffer.append(getId());
        buffer.append(":{");
        Iterator iteration = getVersions().iterator();
        while (iteration.hasNext()) {
            buffer.append(iteration.next().toString());
            if (iteration.hasNext()) {
                buffer.append(",");
            }
        }
        buffer.append("}:" + getPlatform());

        return buffer.toString();
    }
}
