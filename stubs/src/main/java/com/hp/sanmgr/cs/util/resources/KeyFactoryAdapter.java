// Stand-in for the framework's base class of key factories.
package com.hp.sanmgr.cs.util.resources;

public abstract class KeyFactoryAdapter implements KeyFactory {
    protected KeyFactoryAdapter() {
    }
}
