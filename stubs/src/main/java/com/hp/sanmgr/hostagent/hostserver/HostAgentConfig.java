// Stand-in for the host agent's own persistent settings: values by key, kept in
// ./data/hostagent.ser of the agent's working folder. Unset keys start as an empty domain and
// client list, a discovery period of one hour and no management server id.
package com.hp.sanmgr.hostagent.hostserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class HostAgentConfig {

    private static final File FILE = new File("data/hostagent.ser");
    private static HostAgentConfig instance;

    private final Map values;

    private HostAgentConfig(Map values) {
        this.values = values;
    }

    public static synchronized HostAgentConfig getInstance() throws IOException, ClassNotFoundException {
        if (instance == null) {
            Map values = new HashMap();
            values.put("domainNames", new Vector());
            values.put("authorizedClients", new Vector());
            values.put("discoveryPeriod", Long.valueOf(3600000L));
            values.put("msuid", "");
            if (FILE.isFile()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(FILE))) {
                    values.putAll((Map) in.readObject());
                }
            }
            instance = new HostAgentConfig(values);
        }
        return instance;
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) throws IOException {
        set(key, value, true);
    }

    /** Sets the value; it is written to the file at once (the flag asks for that, and it is always done). */
    public synchronized void set(String key, Object value, boolean persist) throws IOException {
        values.put(key, value);
        FILE.getAbsoluteFile().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(FILE))) {
            out.writeObject(new HashMap(values));
        }
    }
}
