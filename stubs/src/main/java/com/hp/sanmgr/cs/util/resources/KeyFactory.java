// Stand-in for the framework's factory of keys and locks of one resource type.
package com.hp.sanmgr.cs.util.resources;

public interface KeyFactory {
    Key getKey(KeyDescriptor descriptor) throws IllegalArgumentException;

    Lock getLock(Object resource) throws IllegalArgumentException;
}
