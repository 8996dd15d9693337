// Stand-in for the message engine's sequence of one stage.
package com.hp.sanmgr.cs.harvester.handlers;

import java.util.Collections;
import java.util.List;

public class DefaultSequence extends Sequence {

    public static final String TYPE = "DefaultSequence";

    private static final List STAGES = Collections.singletonList("Default");

    public List getStages() {
        return STAGES;
    }

    public String getType() {
        return TYPE;
    }
}
