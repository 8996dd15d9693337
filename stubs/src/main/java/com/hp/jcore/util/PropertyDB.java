// Stand-in for the component framework's property database (the framework itself is not
// available). Syntax of the files it reads and writes: see stubs/README.md.
package com.hp.jcore.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A tree of named levels. Each level holds name = value entries and named sub levels
 * (subkeys), both kept in file order. A section argument of null means this level,
 * otherwise the direct subkey of that name, or a path of subkeys joined by dots.
 */
public class PropertyDB implements Serializable {

    private String name;
    private String filename;
    private final Map names = new LinkedHashMap();
    private final Map subkeys = new LinkedHashMap();

    public PropertyDB(String dbName) {
        name = dbName;
    }

    public PropertyDB(File file) throws DBParseException, IOException {
        this(file.getPath());
        filename = file.getPath();
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            int line = parse(in, file.getPath(), 0);
            if (line >= 0) {
                throw new DBParseException(file + ":" + line + ": '}' without a subkey");
            }
        } finally {
            in.close();
        }
    }

    public PropertyDB(PropertyDB other) {
        name = other.name;
        filename = other.filename;
        names.putAll(other.names);
        for (Iterator i = other.subkeys.values().iterator(); i.hasNext(); ) {
            PropertyDB sub = (PropertyDB) i.next();
            subkeys.put(sub.name, new PropertyDB(sub));
        }
    }

    /** Reads entries up to a closing brace; returns its line number, or -1 at the end of input. */
    private int parse(BufferedReader in, String source, int lineNo) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            lineNo++;
            String text = line.trim();
            if (text.length() == 0 || text.startsWith("#")) {
                continue;
            }
            int equals = text.indexOf('=');
            if (equals > 0) {
                names.put(text.substring(0, equals).trim(), text.substring(equals + 1).trim());
            } else if (text.equals("}")) {
                return lineNo;
            } else if (text.endsWith("{") && validName(text.substring(0, text.length() - 1).trim())) {
                PropertyDB sub = new PropertyDB(text.substring(0, text.length() - 1).trim());
                int end = sub.parse(in, source, lineNo);
                if (end < 0) {
                    throw new DBParseException(source + ": subkey " + sub.name + " is not closed");
                }
                lineNo = end;
                subkeys.put(sub.name, sub);
            } else {
                throw new DBParseException(source + ":" + lineNo + ": not an entry: " + text);
            }
        }
        return -1;
    }

    /** A name may hold no white space and none of = { } #. */
    public static boolean validName(String aName) {
        return aName != null && aName.length() > 0 && !aName.matches(".*[\\s={}#].*");
    }

    /** The level a section names: this one, a direct subkey, or a dotted path of subkeys. */
    private PropertyDB level(String section) {
        if (section == null) {
            return this;
        }
        PropertyDB db = (PropertyDB) subkeys.get(section);
        int dot = section.indexOf('.');
        if (db == null && dot > 0 && subkeys.containsKey(section.substring(0, dot))) {
            db = ((PropertyDB) subkeys.get(section.substring(0, dot))).level(section.substring(dot + 1));
        }
        return db;
    }

    public String getName() {
        return name;
    }

    public String getString(String section, String key) {
        PropertyDB db = level(section);
        return db == null ? null : (String) db.names.get(key);
    }

    public String getString(String section, String key, String dflt) {
        String value = getString(section, key);
        return value == null ? dflt : value;
    }

    public int getInteger(String section, String key, int dflt) {
        String value = getString(section, key);
        return value == null ? dflt : Integer.parseInt(value);
    }

    public long getLong(String section, String key, long dflt) {
        String value = getString(section, key);
        return value == null ? dflt : Long.parseLong(value);
    }

    public boolean getBoolean(String section, String key, boolean dflt) {
        String value = getString(section, key);
        return value == null ? dflt : Boolean.valueOf(value).booleanValue();
    }

    /** Sets a name, creating the section when it is missing. */
    public void setString(String section, String key, String value) {
        PropertyDB db = level(section);
        if (db == null) {
            addSubkey(section);
            db = level(section);
        }
        db.names.put(key, value);
    }

    public void setInteger(String section, String key, int value) {
        setString(section, key, Integer.toString(value));
    }

    public void setLong(String section, String key, long value) {
        setString(section, key, Long.toString(value));
    }

    public void setBoolean(String section, String key, boolean value) {
        setString(section, key, Boolean.toString(value));
    }

    public void removeName(String key) {
        names.remove(key);
    }

    public boolean existsName(String key) {
        return names.containsKey(key);
    }

    public boolean existsKey(String subkey) {
        return subkeys.containsKey(subkey);
    }

    /** The subkey itself, not a copy; null when there is none. */
    public PropertyDB getSubkeyDB(String subkey) {
        return (PropertyDB) subkeys.get(subkey);
    }

    public void addSubkey(String subkey) {
        if (!subkeys.containsKey(subkey)) {
            subkeys.put(subkey, new PropertyDB(subkey));
        }
    }

    /** Adds the given level as a subkey under its own name, replacing one of that name. */
    public void addSubkey(PropertyDB subkey) {
        subkeys.put(subkey.name, subkey);
    }

    /** Names of the entries of a level, in file order; empty when the level has none. */
    public Vector getNames(String section) {
        PropertyDB db = level(section);
        return db == null ? new Vector() : new Vector(db.names.keySet());
    }

    /** Names of the subkeys of a level, in file order; empty when the level has none. */
    public Vector getSubkeys(String section) {
        PropertyDB db = level(section);
        return db == null ? new Vector() : new Vector(db.subkeys.keySet());
    }

    /** Reads every file of the folder whose name ends with the extension as a subkey named by its path. */
    public void scanFilespec(String dir, String extension) {
        File[] files = new File(dir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().endsWith(extension)) {
                try {
                    PropertyDB db = new PropertyDB(files[i]);
                    db.name = files[i].getPath();
                    addSubkey(db);
                } catch (IOException e) {
                    // a file that cannot be read or parsed is left out
                }
            }
        }
    }

    public void setFilename(String aFilename) {
        filename = aFilename;
    }

    /** Writes this database to the file it was read from or named with setFilename. */
    public void store(boolean overwrite) throws IOException {
        if (filename == null) {
            throw new IOException("No file name set for " + name);
        }
        store(new File(filename), overwrite);
    }

    /** Writes this database to the file; with overwrite false an existing file is kept. */
    public void store(File file, boolean overwrite) throws IOException {
        if (!overwrite && file.exists()) {
            throw new IOException(file + " exists");
        }
        PrintWriter out = new PrintWriter(new FileWriter(file));
        try {
            write(out, "");
        } finally {
            out.close();
        }
        if (out.checkError()) {
            throw new IOException("Could not write " + file);
        }
    }

    private void write(PrintWriter out, String indent) {
        for (Iterator i = names.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            out.println(indent + entry.getKey() + " = " + entry.getValue());
        }
        for (Iterator i = subkeys.values().iterator(); i.hasNext(); ) {
            PropertyDB sub = (PropertyDB) i.next();
            out.println(indent + sub.name + " {");
            sub.write(out, indent + "  ");
            out.println(indent + "}");
        }
    }

    public String toString() {
        return name;
    }
}
