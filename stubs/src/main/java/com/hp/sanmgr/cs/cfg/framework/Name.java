// Stand-in for the configuration framework's plain descriptor; descriptors are equal by id.
package com.hp.sanmgr.cs.cfg.framework;

public class Name implements Descriptor {

    private final String id;

    public Name(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean equals(Object other) {
        return other instanceof Descriptor && id.equals(((Descriptor) other).getId());
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return id;
    }
}
