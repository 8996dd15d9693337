/*
 * Tests compatibility of operating systems and versions, treating markers such as -1 fields,
 * "UNKNOWN", "ANY", "ALL" and "UNIX" as wildcards. isCompatible(OperatingSystem) first checks ids
 * and platforms. It then looks for any pair of versions, one from each side, that the field-wise
 * version check accepts.
 */
package com.hp.sanmgr.cs.deploy.common.util;

import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.Version;

import java.util.Iterator;

public class OperatingSystemComparator {
    private OperatingSystem    os;

    /**
     * Leaves os unset, so isCompatible(OperatingSystem) can only be used after the one-argument
     * constructor.
     */
    protected OperatingSystemComparator() {
        super();
    }

    public OperatingSystemComparator(OperatingSystem anOS) {
        os = anOS;
    }

    /**
     * Compares two versions field by field; an unspecified (-1) field
     * in either version matches anything from that field on.
     *
     * @param thisVersion
     * @param otherVersion
     * @return
     */
    protected boolean isCompatible(Version thisVersion, Version otherVersion) {
        // Fields are compared in order: major, minor, patch, build. A -1 on either side ends the
        // comparison as compatible, and an unequal pair ends it as incompatible. For example, 2.1
        // against 2.1.5 matches, 2.1.3 against 2.1.4 does not, and -1 against 7.0 matches.
        boolean isCompatible = false;
        
        if (thisVersion.getMajor() != -1 && otherVersion.getMajor() != -1) {
            if (thisVersion.getMajor() == otherVersion.getMajor()) {
                if (thisVersion.getMinor() != -1 && otherVersion.getMinor() != -1) {
                    if (thisVersion.getMinor() == otherVersion.getMinor()) {
                        if (thisVersion.getPatch() != -1 && otherVersion.getPatch() != -1) {
                            if (thisVersion.getPatch() == otherVersion.getPatch()) {
                                if (thisVersion.getBuild() != -1 && otherVersion.getBuild() != -1) {
                                    if (thisVersion.getBuild() == otherVersion.getBuild())
                                        isCompatible = true;
                                }
                                else
                                    isCompatible = true;
                            }
                        }
                        else
                            isCompatible = true;
                    }
                }
                else
                    isCompatible = true;
            }
        }
        else
            isCompatible = true;
        
        return isCompatible;
    }

    
    private boolean isCompatiblePlatform(String thisPlatform, String otherPlatform) {
        // "UNKNOWN" or "ANY" on either side matches any platform; otherwise the names must be
        // equal.
        if (thisPlatform.equals("UNKNOWN") || otherPlatform.equals("UNKNOWN"))
            return true;

        if (thisPlatform.equals("ANY") || otherPlatform.equals("ANY"))
            return true;

        return thisPlatform.equals(otherPlatform);
    }

    
    private boolean isCompatibleId(String thisId, String otherId) {
        // "UNKNOWN" or "ALL" on either side matches any id. "UNIX" matches any id listed in
        // OperatingSystem.ALL_UNIX. Any other pair must be equal.
        if (thisId.equals("UNKNOWN") || otherId.equals("UNKNOWN"))
            return true;

        if (thisId.equals("ALL") || otherId.equals("ALL"))
            return true;

        if (thisId.equals("UNIX")) {
            if (OperatingSystem.ALL_UNIX.contains(otherId))
                return true;
        }
        if (otherId.equals("UNIX")) {
            if (OperatingSystem.ALL_UNIX.contains(thisId))
                return true;
        }

        return thisId.equals(otherId);
    }


    public boolean isCompatible(OperatingSystem otherOs) {
        if (isCompatibleId(os.getId(), otherOs.getId()) &&
            isCompatiblePlatform(os.getPlatform(), otherOs.getPlatform())) {

            // Returns true at the first compatible version pair. If either version list is empty,
            // the loops never run and the result is false, even when ids and platforms match.
            Iterator theseVersions = os.getVersions().iterator();
            while (theseVersions.hasNext()) {
                Version thisVersion = (Version)theseVersions.next();

                Iterator otherVersions = otherOs.getVersions().iterator();
                while (otherVersions.hasNext()) {
                    Version otherVersion = (Version)otherVersions.next();
                    if (isCompatible(thisVersion, otherVersion))
                        return true;
                }
            }
        }
        return false;
    }
}
