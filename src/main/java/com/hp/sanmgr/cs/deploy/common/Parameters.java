package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class carries a set of map values in the form of <key, value> pairs, assisting
 * the agent in the installation or removal process. The map can be customized or varied to
 * meet situational requirements. This supports a customized installation/removal/update process.
 * An instance can be made immutable with setImmutable().
 *
 */

public class Parameters implements java.io.Serializable {

    /**
     * This standard format is used for all dates inside the deployment mechanism
     */
    public static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss.SS z";

     /**
     * Serialization identification.
     */
    static final long serialVersionUID = 3332441174325238549L;

    /**
     * Values are only non-null Strings: set is the only method that adds new entries, and the copy
     * paths take entries from other Parameters.
     */
    private Map parameterMap;

    /**
     * Volatile so that a setImmutable call in one thread is seen by other threads checking
     * isMutable.
     */
    private volatile boolean isMutable;

    /**
     * Creates a new instance of Parameters.
     */
    public Parameters() {
	parameterMap = Collections.synchronizedMap(new HashMap());
	isMutable = true;
    }

    /**
     * Creates a new instance of Parameters using another instance's values.
     */
    public Parameters(Parameters otherParameters) {
	// The copy is mutable even when the source is immutable. A null argument throws
	// NullPointerException.
	parameterMap = Collections.synchronizedMap(new HashMap(otherParameters.parameterMap));
	isMutable = true;
    }

    /**
     * This method will add the parameters listed in the supplied parameters to this
     * instance's parameters map.
     *
     * @return boolean <code>true</code> if the values were added, otherwise <code>false</code>.
     */
    public boolean addAll(Parameters parameters) {
        boolean success = false;
        // An immutable instance refuses the whole batch and reports false.
        if (isMutable()) {
            parameterMap.putAll(parameters.parameterMap);
            success = true;
        }
        return success;
    }

    /**
     * This method provides an equality object comparison of objects.
     *
     * @return boolean Returns <code>true</code> if the object is equal to the other object.
     */
    public boolean equals(Object otherObject) {
        if (otherObject instanceof Parameters) {
            Parameters otherParams = (Parameters) otherObject;
            // Mutability is ignored and only the entries count; hashCode follows the same rule.
            return (parameterMap.equals(otherParams.parameterMap));
        }
        return false;
    }

    /**
     * This method will return the value if any corresponding to the key.
     *
     * @param key The keyed value for the parameter install value.
     * @return String The value corresponding to the key.
     */
    public String get(String key) {
        return (String) parameterMap.get(key);
    }

    /**
     * This method will return the true or false value corresponding to the key.
     *
     * @param key The keyed value for the value.
     * @return boolean The true or false if this key has been set.
     */
    public boolean getBoolean(String key) {
        String value = (String) parameterMap.get(key);
        // Only a value equal to "true", ignoring case, gives true; an absent key gives false.
        return (Boolean.valueOf(value)).booleanValue();
    }

   /**
    * Returns the number corresponding the the key value, or 0 if it is absent or not a number.
    */
    public long getLong(String key) {
        long lValue = 0;

        try {
            String value = get(key);
            if (value != null) {
                // An absent key and an unparsable value both give 0, indistinguishable from a
                // stored "0".
                lValue = Long.parseLong(value);
	    }
	} catch (java.lang.NumberFormatException exception) {}

        return lValue;
    }

   /**
    * This retrieves the java.util.Date-compatible time for the value associate
    * with the provide key.
    *
    * @return Date The actual date as a java.util.Date object or null if it
    *    wasn't able to extract.
    */
    public java.util.Date getTime(String key) {
        Date timeStamp = null;
        String value = (String) parameterMap.get(key);
        if (value != null) {
            try {
                // Creates a new formatter per call, because SimpleDateFormat keeps internal state
                // and cannot be shared between threads. Locale.US keeps text fields independent of
                // the default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                timeStamp = dateFormat.parse(value);
            } catch (ParseException exception) {
                // A null value indicates the error.
	    }
        }
        return timeStamp;
    }

    /**
     * This method returns the hash code for this object, based on the parameter map.
     *
     * @return int An integer containing the hash code for the object.
     */
    public int hashCode() {
        return parameterMap.hashCode();
    }

    /**
     * This method will test if an object is mutable or not.
     *
     * @return boolean <code>true</code> if the object is mutable otherwise <code>false</code>.
     */
    public boolean isMutable() {
        return (isMutable);
    }

    /**
     * This method will test if an key value has been set.
     *
     * @param key The keyed value for the parameter install value.
     * @return boolean <code>true</code> if the key exists, otherwise <code>false</code>.
     */
    public boolean isPresent(String key) {
        return parameterMap.containsKey(key);
    }

    /**
     * This will return the keys in this map.
     *
     * @return Set The keys associated with this instance.
     */
    public Set keys() {
        // Live read-only view, so later changes to this instance show through.
        return Collections.unmodifiableSet(parameterMap.keySet());
    }

    /**
     * This method will remove the identified parameter from the map.
     * It returns true if there was a parameter with the provide value
     * for removal, otherwise false.
     */
    public boolean remove(String key) {
	boolean success = false;
        // Values are never null, so a null result from remove means the key was absent.
        if (isMutable() && parameterMap.remove(key) != null) {
		success = true;
	}
        return success;
    }

    /**
     * This method will set the parameter and set the new value to the parameter. This will
     * overwrite any existing parameters previously set.
     *
     * @param key The key associated with this value.
     * @param value The value to be associated with the key.
     */
    public boolean set(String key, String value) {
	boolean success = false;
        // Null keys and values are refused, so a null from get always means the key is absent.
        if (isMutable() && (key != null) && (value != null)) {
            parameterMap.put(key, value);
            success = true;
        }
        return success;
    }

    /**
     * This method will set the parameter to either the true or false value.
     *
     * @param key The key associated with this value.
     * @param booleanValue The value to set the key to true or false.
     */
    public boolean setBoolean(String key, boolean booleanValue) {
        String value = (Boolean.toString(booleanValue));
        return set(key, value);
    }

    /**
     * This method will set the parameter to a number value.
     *
     * @param key The key associated with this value.
     * @param numberValue The number to set the key to.
     */
    public boolean setNumber(String key, long numberValue) {
        String value = Long.toString(numberValue);
        return set(key, value);
    }

    /**
     * This sets the time value for the key.
     *
     * @param key The key associated with this value.
     * @param timeStamp The date value to be associated with the key.
     */
    public boolean setTime(String key, java.util.Date timeStamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // A null timeStamp makes format throw NullPointerException. The value is written with
        // DATE_FORMAT so getTime can read it back.
        String formatedTime = dateFormat.format(timeStamp);
        return set(key, formatedTime);
    }

    /**
     * This method will set the values of the Parameters to be immutable. This process
     * cannot be reversed.
     */
    public void setImmutable() {
	// No method sets the flag back to true.
	isMutable = false;
    }

    /**
     * This will return the map containing the parameter keys and values.
     *
     * @return Map containing all the parameters set for this instance.
     */
    public Map toMap() {
        // Returns a copy, so changes to the returned map do not reach this instance.
        return (new HashMap(parameterMap));
    }

    /**
     * This method will return the object as a string.
     *
     * @return String Regurgitation of the object as a string.
     */
    public String toString() {
        // Example: a mutable instance with one entry gives "true:{reboot=false}".
        return isMutable + ":" + parameterMap.toString();
    }
}
