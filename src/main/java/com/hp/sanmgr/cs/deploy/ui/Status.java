/*
 * Wraps an integer status code, with named codes for task outcomes and states, and bounds used to
 * keep set values in range. A static method maps a code to a short display name.
 */
package com.hp.sanmgr.cs.deploy.ui;

import java.io.Serializable;

/**
 * Status.
 * Represents tasks statuses as well as status thresholds.
 * 
 */
public class Status implements Serializable {

    /**
     * NO_STATUS and UNKNOWN share LOWEST_STATUS's value -1, so they cannot be told apart.
     */
    public static final int LOWEST_STATUS       = -1;

    public static final int NO_STATUS           = -1;
    public static final int UNKNOWN             = -1;
    public static final int STATUS_ADDED        = 0;
    public static final int STATUS_PASS         = 1;
    public static final int STATUS_FAIL         = 2;
    public static final int STATUS_WARN         = 3;
    public static final int STATUS_DEBUG        = 4;
    public static final int STATUS_NOTE         = 5;
    public static final int STATUS_VERBOSE      = 6;
    public static final int STATUS_BOOT         = 7;
    public static final int STATUS_BUSY         = 8;
    public static final int STATUS_DONE         = 9;
    public static final int STATUS_ALLOCATER_MIGRATION         = 10;
    public static final int STATUS_PENDING      = 11;

    /**
     * Must equal the largest code; setStatus rejects anything above it.
     */
    public static final int HIGHEST_STATUS      = 11;

    private int status;

    /**
     * Status
     */
    public Status() {
        status = NO_STATUS;
    }

    /**
     * Status
     */
    public Status(int st) {
        // Stores st as given, without the range check that setStatus applies.
        status = st;
    }

    /**
     * getStatus
     */
    public int getStatus() {
        return this.status;
    } 

    /**
     * setStatus
     */
    public void setStatus(int newStatus) {
        // Any value outside -1 to 11 is recorded as STATUS_FAIL, for example 12 or -2.
        if (newStatus < LOWEST_STATUS || newStatus > HIGHEST_STATUS) {
            status = STATUS_FAIL;
        } else {
            status = newStatus;
        }
    }

    /**
     * toString
     */
    public static String toString(int status) {
        String str =  "UNKNOWN";
        // -1 maps to NO_STATUS; DEBUG, NOTE, VERBOSE, DONE-free codes like ALLOCATER_MIGRATION and
        // any unlisted code keep the default UNKNOWN.
        switch (status) {
            case NO_STATUS:    str = "NO_STATUS";
                break;
            case STATUS_ADDED: str = "ADDED";
                break;
            case STATUS_PASS:  str = "PASS";
                break;
            case STATUS_FAIL:  str = "FAIL";
                break;
            case STATUS_WARN:  str = "WARN";
                break;
            case STATUS_BOOT:  str = "BOOT";
                break;
            case STATUS_BUSY:  str = "BUSY";
                break;
            case STATUS_DONE:  str = "DONE";
                break;
            case STATUS_PENDING:  str = "PENDING";
                break;
            default:
                break;
        }
           return str;
    }
} // end of Status
