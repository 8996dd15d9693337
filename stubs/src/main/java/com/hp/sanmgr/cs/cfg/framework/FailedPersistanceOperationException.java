// Stand-in for the configuration framework's error when a configuration cannot be stored.
package com.hp.sanmgr.cs.cfg.framework;

public class FailedPersistanceOperationException extends Exception {
    public FailedPersistanceOperationException(String message) {
        super(message);
    }
}
