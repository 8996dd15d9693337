// Stand-in for the component framework's parse error of a property database file.
package com.hp.jcore.util;

import java.io.IOException;

public class DBParseException extends IOException {
    public DBParseException(String message) {
        super(message);
    }
}
