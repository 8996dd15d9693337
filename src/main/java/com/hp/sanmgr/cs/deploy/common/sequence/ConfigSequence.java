/*
 * Describes the configuration sequence: getType reports "ConfigSequence" and getStages returns a
 * shared list whose only stage is "configure".
 */
package com.hp.sanmgr.cs.deploy.common.sequence;

import com.hp.sanmgr.cs.harvester.handlers.Sequence;

import java.util.Arrays;
import java.util.List;

public class ConfigSequence extends Sequence {
    public static final String  CONFIG_AGENT         = "configure";

    public static final String TYPE = "ConfigSequence";
    
    /**
     * Arrays.asList returns a fixed-size list shared by all instances, so stages cannot be added
     * to it or removed from it.
     */
    public static final List STAGES = Arrays.asList( new Object[] {
            CONFIG_AGENT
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
