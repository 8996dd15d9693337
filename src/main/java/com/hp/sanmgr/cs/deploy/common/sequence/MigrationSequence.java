/*
 * Describes the migration sequence: getType reports "MigrationSequence" and getStages returns a
 * shared list whose only stage is "migratesystem".
 */
package com.hp.sanmgr.cs.deploy.common.sequence;

import com.hp.sanmgr.cs.harvester.handlers.Sequence;

import java.util.Arrays;
import java.util.List;

public class MigrationSequence extends Sequence {
    public static final String MIGRATE_SYS = "migratesystem";
    
    public static final String TYPE = "MigrationSequence";

    /**
     * The fixed-size list from Arrays.asList is shared by every instance, so callers cannot add or
     * remove stages.
     */
    public static final List STAGES = Arrays.asList( new Object[] {
            MIGRATE_SYS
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
