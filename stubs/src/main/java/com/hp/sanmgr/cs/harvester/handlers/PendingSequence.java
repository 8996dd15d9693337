// Stand-in for the message engine's sequence of an action that waits to be run.
package com.hp.sanmgr.cs.harvester.handlers;

import java.util.Collections;
import java.util.List;

public class PendingSequence extends Sequence {

    public static final String TYPE = "PendingSequence";

    public static final String PENDING = "Pending";

    private static final List STAGES = Collections.singletonList(PENDING);

    public List getStages() {
        return STAGES;
    }

    public String getType() {
        return TYPE;
    }
}
