// Stand-in for the client framework's event listener: takes the events whose topic shares a bit
// with its mask.
package com.hp.jcore.eventserver;

public abstract class LocalEventListener {

    private final long mask;

    protected LocalEventListener(long mask) {
        this.mask = mask;
    }

    public long getMask() {
        return mask;
    }

    public abstract void processEvent(SEvent event);
}
