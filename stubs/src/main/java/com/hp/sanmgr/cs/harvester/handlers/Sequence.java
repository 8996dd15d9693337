// Stand-in for the message engine's sequence: named stages run in order, one of them current.
package com.hp.sanmgr.cs.harvester.handlers;

import java.io.Serializable;
import java.util.List;

public abstract class Sequence implements Serializable {

    /** The current stage; -1 before the first one. */
    protected int stage = -1;

    public abstract List getStages();

    public abstract String getType();

    public int getStage() {
        return stage;
    }

    /** The name of the current stage; before the first stage, the first one's; never null. */
    public String getStageName() {
        List stages = getStages();
        if (stages.isEmpty()) {
            return "";
        }
        return String.valueOf(stages.get(Math.max(0, Math.min(stage, stages.size() - 1))));
    }

    /** Moves to the next stage; false when there is none. */
    public boolean advanceStage() {
        if (stage + 1 >= getStages().size()) {
            return false;
        }
        stage++;
        return true;
    }
}
