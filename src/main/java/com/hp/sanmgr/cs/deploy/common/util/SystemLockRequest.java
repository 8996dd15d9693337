package com.hp.sanmgr.cs.deploy.common.util;

import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.util.resources.Key;

/**
 * Resource that needs to be locked when communicating with the agent.
 */
public class SystemLockRequest implements Key {
    private SystemId id;
    /**
     * Constructs a new lock request.
     *
     */
    public SystemLockRequest(SystemId sysId) {
        id = sysId;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object aKey) {
        if (aKey instanceof SystemLockRequest) {
            SystemLockRequest otherKey = (SystemLockRequest) aKey;
            
            // A null system id on either side is treated as matching;
            // only two known, differing ids make the keys unequal.
            if ((id != null) && (otherKey.id != null)) {
                if (!id.equals(otherKey.id)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.hp.sanmgr.cs.util.resources.Key#getType()
     */
    public String getType() {
        // Ties this key to SystemKeyFactory through its NAME constant.
        return SystemKeyFactory.NAME;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Calls id.hashCode() directly, so a key with a null id cannot be hashed. Keys placed in
        // hash-based collections need a non-null id.
        return id.hashCode();
    }

    /* (non-Javadoc)
     * @see com.hp.sanmgr.cs.util.resources.Key#getResource()
     */
    public Object getResource() {
        // The resource handed out is the stored system id itself.
        return id;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new StringBuffer("system key: {")
        .append(id)
        .append("}")
        .toString();
    }
}
