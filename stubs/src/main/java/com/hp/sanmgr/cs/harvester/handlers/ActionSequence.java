// Stand-in for the message engine's action: a name and the sequences it runs through in order.
package com.hp.sanmgr.cs.harvester.handlers;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Equality rests on the name and an id fixed at construction, so an action stays equal to its
 * copies whatever its progress and across serialisation.
 */
public class ActionSequence implements Serializable {

    private final String name;
    private final String id = UUID.randomUUID().toString();
    private final List sequences;
    private int current;

    public ActionSequence(String name, List sequences) {
        this(name, 0, sequences);
    }

    public ActionSequence(String name, int current, List sequences) {
        this.name = name;
        this.current = current;
        this.sequences = sequences;
    }

    public String getName() {
        return name;
    }

    public int getCurrentSequenceIndex() {
        return current;
    }

    public List getAllSequences() {
        return sequences;
    }

    /** The current sequence; the last one once all are passed. */
    public Sequence getCurrentSequence() {
        return (Sequence) sequences.get(Math.max(0, Math.min(current, sequences.size() - 1)));
    }

    /** Moves to the next sequence; false when there is none. */
    public boolean advanceSequence() {
        if (current + 1 >= sequences.size()) {
            return false;
        }
        current++;
        return true;
    }

    /** Moves one stage on, into the next sequence when the current one is done; false at the end. */
    public boolean next() {
        while (!getCurrentSequence().advanceStage()) {
            if (!advanceSequence()) {
                return false;
            }
        }
        return true;
    }

    /** The share of all stages reached, 0 to 1. */
    public double getPercentComplete() {
        int all = 0;
        int done = 0;
        int index = 0;
        for (Iterator i = sequences.iterator(); i.hasNext(); index++) {
            Sequence sequence = (Sequence) i.next();
            int stages = sequence.getStages().size();
            all += stages;
            if (index < current) {
                done += stages;
            } else if (index == current) {
                done += sequence.getStage() + 1;
            }
        }
        return all == 0 ? 0 : (double) done / all;
    }

    public boolean equals(Object other) {
        return other instanceof ActionSequence && id.equals(((ActionSequence) other).id)
                && name.equals(((ActionSequence) other).name);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        return "[" + name + "]";
    }
}
