package com.hp.sanmgr.cs.deploy.ui;

import com.hp.phluid.Resource;

import java.util.MissingResourceException;

/**
 * RepairHint -- container class for repair hints.
 *
 */
public class RepairHint {

    /**
     * HINT_INDEX is read once, when the class loads, and is the fallback hint when no specific key
     * matches.
     */
    private static Resource hintDB = new Resource("com.hp.sanmgr.cs.deploy.ui.resource.RepairHint");

    public static String HINT_INDEX = hintDB.getString("hint_index");

    private static String DELIM = "__";

    /**
     * getRepairHintKey
     */
    public static String getRepairHintKey(String actionType, String actionStep, String error) {

        String hintKey = null;
        String key = null;

        // clean up the string
        actionType = cleanUpString(actionType);

        // create key from error data
        StringBuffer sb = new StringBuffer(actionType);
        sb.append(DELIM);
        sb.append(actionStep);
        sb.append(DELIM);
        sb.append(error);

        // Keys are tried from most to least specific. For example "a__b__c", then "a__b", then
        // "a".
        key = sb.toString();
        hintKey = attemptKey(key);

        if (hintKey != null) {
            return hintKey;
        }

        key = trimKey(key);
        hintKey = attemptKey(key);

        if (hintKey != null) {
            return hintKey;
        }

        key = trimKey(key);
        hintKey = attemptKey(key);

        if (hintKey != null) {
            return hintKey;
        }

        return HINT_INDEX;

    }

    /**
     * attemptKey
     */
    private static String attemptKey(String key) {

        String val = null;

        // A missing key is logged and reported as null instead of thrown, so the caller can fall
        // back.
        try {
            val = hintDB.getString(key);
        } catch (MissingResourceException mre){
            DeployClientFactory.getLog().heavy("RepairHint::attemptKey: "
                    + "did not find key: " + key);
        }

        return val;

    } // end of attemptKey

    /**
     * trimKey
     *
     * Trims off the abstraction at the end of the key in hopes of finding
     * a hint string descriptor more generic in nature but which would still
     * match our error condition.
     */
    private static String trimKey(String key) {

        int idx = key.lastIndexOf(DELIM);

        // A key with no delimiter comes back unchanged, so the next attempt repeats the same
        // lookup. If error itself contains "__", trimming cuts inside error first.
        if (idx != -1) {
            key =  key.substring(0, idx);
        }
        return key;

    } // end of trimKey

    /**
     * cleanUpString
     * <P>
     * Replaces every ':' character in the supplied string with '-'.
     * The supplied string is returned unchanged if no ':' is found.
     * <P>
     */
    private static String cleanUpString(String name) {

        final char newDelim = '-';
        final String delim = ":";

        return name.replace(delim.charAt(0), newDelim);

    }

} // end of RepairHint
