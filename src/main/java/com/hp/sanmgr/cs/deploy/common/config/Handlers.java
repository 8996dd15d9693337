package com.hp.sanmgr.cs.deploy.common.config;

import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.NumberProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Deployment server handler configuration utilities.
 */
public class Handlers extends Common
{
  /** Identifier definitions */
  public static final String HANDLERS = "HANDLERS";
  public static final String CONFIG = "CONFIG";
  public static final String SYSTEM_ID = "SYSTEMID";
  public static final String UPDATE = "UPDATE";
  public static final String DEFAULT_TIMEOUT = "TIMEOUT";
  public static final String AGENT_RESTART = "AGENT_RESTART";
  public static final String AGENT_CONNECT = "AGENT_CONNECT";

  /** A collection of all of the known deployment server handlers */
  public static final Collection ALL_HANDLERS = Collections.unmodifiableList(Arrays.asList(new Object[] { CONFIG, SYSTEM_ID, UPDATE }));

  /** A descriptor for the deployment server's default handler timeout */
  public static final Descriptor TIMEOUT_DESCRIPTOR = Common.generate(
      new String[] { DEPLOY, SERVER, HANDLERS });

  /**
   * Get a generic timeout descriptor for the specified handler.
   * @param actionHandler The name of the handler to use in the descriptor.
   * @return The timeout descriptor.
   */
  public static Descriptor getTimeoutDescriptor(String actionHandler)
  {
    // For example, CONFIG gives "deploy|server|HANDLERS|CONFIG". The uppercase HANDLERS keeps
    // these ids distinct from the lowercase Tools ids.
    return (Common.generate(new String[] { DEPLOY, SERVER, HANDLERS, actionHandler }));
  }

  /**
   * Get the timeout for the specified handler.
   * @param config The server config to read any overriden handler timeout from.
   * @param actionHandler The handler to get the timeout for.
   * @return The timeout for the specified handler.
   */
  public static long getTimeout(Configuration config, String actionHandler)
  {
    // The tree must be the one named "deploy|server|HANDLERS", or IllegalArgumentException is
    // thrown.
    if (!(config.getDescriptor().equals(TIMEOUT_DESCRIPTOR)))
      throw new IllegalArgumentException("Invalid config type");

    Descriptor desc = getTimeoutDescriptor(actionHandler);
    // No default is applied: a handler with no timeout set throws IllegalArgumentException, as a
    // wrong tree does. A non-number property throws ClassCastException.
    NumberProperty prop = (NumberProperty) config.get(desc);
    if (prop == null)
      throw new IllegalArgumentException("No such configuration");
    return (prop.numberValue().longValue());
  }

  /**
   * Set the timeout for the specified handler.
   * @param config The server config to store the handler timeout in.
   * @param actionHandler The handler to set the timeout for.
   * @param timeout The timeout to set in the configuration.
   */
  public static void setTimeout(Configuration config, String actionHandler, long timeout)
  {
    // Unlike getTimeout, the tree's descriptor is not checked. A value stored in another tree will
    // not be accepted by getTimeout.
    Descriptor desc = getTimeoutDescriptor(actionHandler);
    NumberProperty prop = new NumberProperty(desc, new Long(timeout));
    config.put(prop);
  }

  /**
   * Constructor.
   */
  protected Handlers()
  {
  }
}
