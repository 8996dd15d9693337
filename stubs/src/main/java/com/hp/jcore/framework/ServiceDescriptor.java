// Stand-in for the component framework's description of a service: string values by key.
package com.hp.jcore.framework;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

public class ServiceDescriptor implements Serializable {

    protected final Properties values = new Properties();

    public ServiceDescriptor() {
    }

    /** The descriptor stored in the file; FileNotFoundException when there is none. */
    public ServiceDescriptor(String file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        }
    }

    public void store(String file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        }
    }

    public String getStringValue(String key) {
        return values.getProperty(key);
    }

    public void setStringValue(String key, String value) {
        values.setProperty(key, value);
    }

    public Enumeration keys() {
        return values.keys();
    }

    /** The host this descriptor names (SERVER_HOST). */
    public String getServerHost() {
        return getStringValue("SERVER_HOST");
    }

    /** Names this machine as the host. */
    public void setLocalHost() {
        setStringValue("SERVER_HOST", JCoreFramework.getLocalHostName());
    }

    public String getJavaVersion() {
        return System.getProperty("java.version");
    }

    /** The version of the host framework: this stand-in's. */
    public String getJCoreVersion() {
        return "1.0";
    }

    public String getJCoreBuild() {
        return "stand-in";
    }

    public String toString() {
        return values.toString();
    }
}
