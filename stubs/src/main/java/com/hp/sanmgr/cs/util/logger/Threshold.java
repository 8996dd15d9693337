// Stand-in for the framework logger's levels: always, major, minor (errors) and light, medium,
// heavy (traces); a logger writes what is at or under its threshold.
package com.hp.sanmgr.cs.util.logger;

public final class Threshold {

    public static final Threshold ALWAYS = new Threshold(0);
    public static final Threshold MAJOR = new Threshold(1);
    public static final Threshold MINOR = new Threshold(2);
    public static final Threshold LIGHT = new Threshold(3);
    public static final Threshold MEDIUM = new Threshold(4);
    public static final Threshold HEAVY = new Threshold(5);

    final int level;

    private Threshold(int level) {
        this.level = level;
    }
}
