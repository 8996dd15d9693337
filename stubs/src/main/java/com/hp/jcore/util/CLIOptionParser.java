// Stand-in for the component framework's command-line option parser.
package com.hp.jcore.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses options against specs: a spec such as "-os:" names an option that takes the next
 * argument as its value, "-help" a flag. Arguments that are no declared option, and an option
 * whose value is missing, are left as remaining arguments. The parser prints nothing and never
 * exits: the caller checks what it needs.
 */
public class CLIOptionParser {

    private final Map options = new HashMap();
    private final List remaining = new ArrayList();

    public CLIOptionParser(String[] args, String[] specs, String usage, boolean exitOnError) {
        Map takesValue = new HashMap();
        for (int i = 0; i < specs.length; i++) {
            boolean value = specs[i].endsWith(":");
            takesValue.put(value ? specs[i].substring(0, specs[i].length() - 1) : specs[i], Boolean.valueOf(value));
        }
        for (int i = 0; i < args.length; i++) {
            Boolean value = (Boolean) takesValue.get(args[i]);
            if (value == null || (value.booleanValue() && i + 1 >= args.length)) {
                remaining.add(args[i]);
            } else if (value.booleanValue()) {
                options.put(args[i], args[++i]);
            } else {
                options.put(args[i], "");
            }
        }
    }

    public boolean isOptionPresent(String option) {
        return options.containsKey(option);
    }

    /** The option's value; null when it is absent. */
    public String getOptionValue(String option) {
        return (String) options.get(option);
    }

    public String[] getRemainingArgs() {
        return (String[]) remaining.toArray(new String[remaining.size()]);
    }
}
