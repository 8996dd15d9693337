package com.hp.sanmgr.cs.deploy.common.config;

import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.DefaultConfiguration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.NumberProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Deployment server tool configuration utilities.
 */
public class Tools extends Common
{
  /** Identifier definitions */
  public static final String TOOLS = "tools";
  public static final String SERVICE_CONTROL = "servicecontrol";
  public static final String SYSTEM_IDENTIFIER = "systemidentification";
  public static final String PACKAGE_INSTALLATION = "packageinstallation";

  /** A collection of all of the known deployment server tools */
  public static final Collection ALL_TOOLS = Collections.unmodifiableList(Arrays.asList(new Object[] { SERVICE_CONTROL, SYSTEM_IDENTIFIER, PACKAGE_INSTALLATION }));

  /** A descriptor for the default tool timeouts */
  public static final Descriptor TIMEOUT_DESCRIPTOR = Common.generate(
      new String[] { DEPLOY, SERVER, TOOLS });

  /**
   * Get a generic timeout descriptor for the specified tool.
   * @param toolType The name of the tool to use in the descriptor.
   * @return The timeout descriptor.
   */
  public static Descriptor getTimeoutDescriptor(String toolType)
  {
    // For example, SERVICE_CONTROL gives "deploy|server|tools|servicecontrol".
    return (Common.generate(new String[] { DEPLOY, SERVER, TOOLS, toolType }));
  }

  /**
   * Get a new configuration tree for tool timeouts.
   * @return The configuration tree for tool timeouts.
   */
  public static Configuration getToolTimeoutConfig()
  {
    // A tree created here passes the descriptor check in getTimeout.
    return (new DefaultConfiguration(TIMEOUT_DESCRIPTOR));
  }

  /**
   * Get the timeout for the specified tool.
   * @param config The server config to read any overriden tool timeout from.
   * @param toolType The tool to get the timeout for.
   * @return The timeout for the specified tool.
   */
  public static long getTimeout(Configuration config, String toolType)
  {
    // The tree must be the one named "deploy|server|tools", or IllegalArgumentException is thrown.
    if (!(config.getDescriptor().equals(TIMEOUT_DESCRIPTOR)))
      throw new IllegalArgumentException("Invalid config type");

    Descriptor desc = getTimeoutDescriptor(toolType);
    // No default is applied: a tool with no timeout set throws IllegalArgumentException, as a
    // wrong tree does. A non-number property throws ClassCastException.
    NumberProperty prop = (NumberProperty) config.get(desc);
    if (prop == null)
      throw new IllegalArgumentException("No such configuration");
    return (prop.numberValue().longValue());
  }

  /**
   * Set the timeout for the specified tool.
   * @param config The server config to store the tool timeout in.
   * @param toolType The tool to set the timeout for.
   * @param timeout The timeout to set in the configuration.
   */
  public static void setTimeout(Configuration config, String toolType, long timeout)
  {
    // Unlike getTimeout, the tree's descriptor is not checked. A value stored in another tree will
    // not be accepted by getTimeout.
    Descriptor desc = getTimeoutDescriptor(toolType);
    NumberProperty prop = new NumberProperty(desc, new Long(timeout));
    config.put(prop);
  }

  /**
   * Constructor.
   */
  protected Tools()
  {
  }
}
