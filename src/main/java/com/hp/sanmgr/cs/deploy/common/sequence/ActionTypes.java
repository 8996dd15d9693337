/*
 * Holds the string codes for kinds of sequence action. Each value equals its constant name except
 * ANY_ACTION, whose value is "ANY".
 */
package com.hp.sanmgr.cs.deploy.common.sequence;

/**
 * An enumeration of sequence action types.
 */
public class ActionTypes {
    public static final String AGENT_INSTALL = "AGENT_INSTALL";
    public static final String AGENT_REMOVE  = "AGENT_REMOVE";
    public static final String AGENT_UPDATE  = "AGENT_UPDATE";
    public static final String AGENT_ACCESS  = "AGENT_ACCESS";  
    public static final String AGENT_CONFIG  = "AGENT_CONFIG";
    public static final String SYSTEM_ID     = "SYSTEM_ID";
    public static final String ANY_ACTION    = "ANY";
}
