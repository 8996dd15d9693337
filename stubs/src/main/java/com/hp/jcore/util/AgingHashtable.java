// Stand-in for the component framework's table whose entries expire.
package com.hp.jcore.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/** A Hashtable whose entries are dropped once they were put longer ago than the age given. */
public class AgingHashtable extends Hashtable {

    private final long age;
    private final Map putTimes = new HashMap();

    public AgingHashtable(long ageMs) {
        age = ageMs;
    }

    public synchronized Object put(Object key, Object value) {
        expire();
        putTimes.put(key, Long.valueOf(System.currentTimeMillis()));
        return super.put(key, value);
    }

    public synchronized Object get(Object key) {
        expire();
        return super.get(key);
    }

    public synchronized Object remove(Object key) {
        putTimes.remove(key);
        return super.remove(key);
    }

    public synchronized void clear() {
        putTimes.clear();
        super.clear();
    }

    private void expire() {
        long oldest = System.currentTimeMillis() - age;
        for (Iterator i = putTimes.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            if (((Long) entry.getValue()).longValue() < oldest) {
                super.remove(entry.getKey());
                i.remove();
            }
        }
    }
}
