// Stand-in for the message engine's sequence built from stored type, stage and stage names.
package com.hp.sanmgr.cs.harvester.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MutableSequence extends Sequence {

    private final String type;
    private final List stages;

    public MutableSequence(String type, int stage, Collection stages) {
        this.type = type;
        this.stage = stage;
        this.stages = new ArrayList(stages);
    }

    public List getStages() {
        return stages;
    }

    public String getType() {
        return type;
    }
}
