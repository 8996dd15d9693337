/*
 * Turns a descriptor's "SystemId" entry into a SystemLockRequest key, rejecting missing or
 * mistyped ids, and gives each lock request its own new read-write lock.
 */
package com.hp.sanmgr.cs.deploy.common.util;

import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.util.resources.Key;
import com.hp.sanmgr.cs.util.resources.KeyDescriptor;
import com.hp.sanmgr.cs.util.resources.KeyFactoryAdapter;
import com.hp.sanmgr.cs.util.resources.Lock;
import com.hp.sanmgr.cs.util.resources.ThreadAwareReadWriteLock;

public final class SystemKeyFactory extends KeyFactoryAdapter {

    /**
     * SystemLockRequest.getType returns this value, tying its keys to this factory.
     */
    public static final String NAME = "SystemKeyFactory";
    public static final String SYSID = "SystemId";

    public SystemKeyFactory() {
        super();
    }

    /* (non-Javadoc)
     * @see com.hp.sanmgr.cs.util.resources.KeyFactory#getKey(com.hp.sanmgr.cs.util.resources.KeyDescriptor)
     */
    public Key getKey(KeyDescriptor descriptor) 
        throws IllegalArgumentException {
        
        try {
            // A value of another type under SYSID fails this cast; the catch below turns that into
            // IllegalArgumentException, the same exception a missing id raises.
            SystemId id = (SystemId) descriptor.get(SYSID);
            if (id == null) {
                throw new IllegalArgumentException("No system id specified.");
            }
            return new SystemLockRequest(id);
        } catch (ClassCastException exception) {
            throw new IllegalArgumentException("Invalid class type");
        }
    }

    /* (non-Javadoc)
     * @see com.hp.sanmgr.cs.util.resources.KeyFactory#getLock(java.lang.Object)
     */
    public Lock getLock(Object resource) throws IllegalArgumentException {
        // The resource argument is not consulted, and no lock is shared between calls.
        return new ThreadAwareReadWriteLock();
    }

}
