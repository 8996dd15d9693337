package com.hp.sanmgr.cs.deploy.common.config;

import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.Name;

/**
 * Generic configuration utilities.
 */
public class Common
{
  /** Identifier definitions */
  public static final String DEPLOY = "deploy";
  public static final String SEPERATOR = "|";
  
  public static final String AGENT = "agent";
  public static final String CLIENT = "client";
  public static final String SERVER = "server";
  public static final String DEFAULT = "default";

  /**
   * Generate a descriptor using the specified fields.
   * @param fields The list of fields to generate the descriptor from.
   * @return The generated descriptor.
   */
  public static Descriptor generate(String[] fields)
  {
    //  generate the descriptor name
    StringBuffer buf = new StringBuffer();
    // Fields are joined with "|" and no trailing separator, e.g. {"deploy","server","tools"} gives
    // "deploy|server|tools". A single field is returned unchanged. Fields must not contain "|",
    // because Packages.getOperatingSystem splits on it.
    for (int x = 0; x < fields.length; x++)
    {
      buf.append(fields[x]);
      if (x + 1 < fields.length)
        buf.append(SEPERATOR);
    }

    return (new Name(buf.toString()));
  }

  /** 
   * Constructor.
   */
  protected Common()
  {
  }
}
