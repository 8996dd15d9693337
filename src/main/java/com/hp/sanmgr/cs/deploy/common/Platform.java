package com.hp.sanmgr.cs.deploy.common;

/**
 * This static utility class represent the specific platform processor type, such as
 * IA-32, IA-64 and PA-RISC.
 *
 */

public class Platform {

    /**
     * This implies any platform.
     */
    public static final String ANY_PLATFORM = "ANY";

    /**
     * This defines, IA-32.
     */
    public static final String IA_32 = "IA-32";

    /**
     * This defines, IA-64.
     */
    public static final String IA_64 = "IA-64";

    /**
     * This defines, PA-RISC.
     */
    public static final String PA_RISC = "PA-RISC";

    /**
     * This defines, SPARC.
     */
    public static final String SPARC = "SPARC";

    /**
     * This defines, ALPHA.
     */
    public static final String ALPHA = "ALPHA";

    /**
     * This is an unknown platform, and should be used to in the case where the agent could not
     * determine the platform.
     */
    public static final String UNKNOWN = "UNKNOWN";

    /**
     * This private contructor prevents instances of the class from being instantiated.
     */
    private Platform() {
    }
}
