// Stand-in for the client framework's logon profile: string values by key.
package com.hp.jcore.util;

import java.util.Properties;

public class ProfileDictionary {

    private final Properties values = new Properties();

    public void setStringValue(String key, String value) {
        values.setProperty(key, value);
    }

    public String getStringValue(String key) {
        return values.getProperty(key);
    }
}
