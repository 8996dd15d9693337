// Stand-in for the message engine's signal that an action was aborted.
package com.hp.sanmgr.cs.util;

public class AbortedException extends Exception {
    public AbortedException() {
    }

    public AbortedException(String message) {
        super(message);
    }
}
