/*
 * Describes the system identification sequence: getType reports "SystemIdSequence" and getStages
 * returns three stages in a fixed order.
 */
package com.hp.sanmgr.cs.deploy.common.sequence;

import com.hp.sanmgr.cs.harvester.handlers.Sequence;

import java.util.Arrays;
import java.util.List;

public class SystemIdSequence extends Sequence {
    public static final String RESOLVING = "resolving";
    public static final String IDENTIFYING = "identifying";
    public static final String UPDATING = "updating";

    public static final String TYPE = "SystemIdSequence";
    
    /**
     * List order is stage order: resolving, then identifying, then updating.
     * ValidateSystemSequence reuses these three names as its first stages.
     */
    public static final List STAGES = Arrays.asList( new Object[] {
            RESOLVING,
            IDENTIFYING,
            UPDATING
    });


    /**
     * {@inheritDoc}
     */
    public List getStages() {
        return STAGES;
    }
    
    public String getType() {
        return TYPE;
    }
}
