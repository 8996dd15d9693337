/*
 * Describes the system validation sequence. getType reports "ValidatingSystemSequence", which
 * differs from the class name, so callers must match on that exact string.
 */
package com.hp.sanmgr.cs.deploy.common.sequence;

import com.hp.sanmgr.cs.harvester.handlers.Sequence;

import java.util.Arrays;
import java.util.List;

public class ValidateSystemSequence extends Sequence {
    public static final String VALIDATING = "validating";
    public static final String STARTING = "starting";
    
    public static final String TYPE = "ValidatingSystemSequence";

    /**
     * The three stages of SystemIdSequence come first, in their own order, followed by validating
     * and then starting, for five stages in all.
     */
    public static final List STAGES = Arrays.asList(new Object[] {
            SystemIdSequence.RESOLVING,
            SystemIdSequence.IDENTIFYING,
            SystemIdSequence.UPDATING,
            VALIDATING,
            STARTING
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
