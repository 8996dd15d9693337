package com.hp.sanmgr.cs.deploy.common.config;

import com.hp.jcore.framework.ServiceDescriptor;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.DefaultConfiguration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.Name;
import com.hp.sanmgr.cs.cfg.framework.Property;
import com.hp.sanmgr.cs.cfg.framework.StringProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Deployment Agent configuration utilities.
 */
public class Agent extends Common
{
  //  Constant definitions
  public static final String AGENT = "AGENT";
  public static final String SERVER_ID = "msuid";
  public static final String DISCOVERY_MODULE = "DISCOVERY_MODULE";
  public static final String DOMAIN = "domainNames";
  public static final String SERVICE_DESCRIPTOR = "ServiceDescriptor";

  /** A collection of all of the known deployment agent settings */
  public static final Collection ALL_AGENT = Collections.unmodifiableList(Arrays.asList(new Object[] { SERVER_ID, DOMAIN }));

  /** The descriptor for the deployment agent's server ID */
  public static final Descriptor SERVER_ID_DESCRIPTOR = Common.generate(new String[] { SERVER_ID });

  /** The descriptor for the deployment agent's discovery modules */
  public static final Descriptor DISCOVERY_MODULE_DESCRIPTOR = Common.generate(new String[] { AGENT, DISCOVERY_MODULE });

  /** The descriptor for the deployment agent's domain names */
  public static final Descriptor DOMAIN_DESCRIPTOR = Common.generate(new String[] { DOMAIN });
  
  /** The descriptor for the deployment agent's service descriptor */
  public static final Descriptor SERVICE_DESCRIPTOR_DESCRIPTOR = Common.generate(new String[] { SERVICE_DESCRIPTOR });

  /**
   * Get the discovery module configuration files from the configuration.
   * @param config The configuration to get the files from.
   * @return The configuration files.
   */
  public static Map getDiscoveryModules(Configuration config)
  {
    // Only a tree built with DISCOVERY_MODULE_DESCRIPTOR ("AGENT|DISCOVERY_MODULE") is accepted.
    // Any other tree throws IllegalArgumentException.
    if (!config.getDescriptor().equals(DISCOVERY_MODULE_DESCRIPTOR))
      throw new IllegalArgumentException("Invalid config type");

    Map dmcFiles = new HashMap();

    for (Enumeration props = config.properties(); props.hasMoreElements(); )
    {
      Property prop = (Property) props.nextElement();
      if (prop instanceof SerializableObjectProperty)
      {
        // The key is the property name, which getDiscoveryModuleConfig sets to the file name, so
        // the two methods round-trip. Properties of any other type are skipped.
        dmcFiles.put(prop.getDescriptor().getId(), prop.getValue());
      }
    }

    return (dmcFiles);
  }

  /**
   * Generate a configuration tree for the discovery module configuration files.
   * @param dmcFiles The discovery module configuration files.
   * @return The generated configuration tree.
   */
  public static Configuration getDiscoveryModuleConfig(Map dmcFiles)
  {
    Configuration config = new DefaultConfiguration(DISCOVERY_MODULE_DESCRIPTOR);

    for (Iterator iter = dmcFiles.keySet().iterator(); iter.hasNext(); )
    {
      String filename = (String) iter.next();
      // The file name becomes the property name. Keys must be Strings and values PropertyDB, or
      // the casts throw ClassCastException.
      Descriptor desc = new Name(filename);
      PropertyDB dmcConfig = (PropertyDB)dmcFiles.get(filename);
      Property prop = new SerializableObjectProperty(desc, dmcConfig);
      config.put(prop);
    }

    return (config);
  }

  /**
   * Generate a configuration tree for the domain names.
   * @param domainNames The domain names to generate the configuration tree with.
   * @return The generated configuration tree.
   */
  public static Configuration getDomainConfig(Collection domainNames)
  {
    Configuration config = new DefaultConfiguration(DOMAIN_DESCRIPTOR);
    int x = 0;

    // Names are numbered in iteration order, e.g. "domainNames0", "domainNames1". A null element
    // throws NullPointerException on trim.
    for (Iterator iter = domainNames.iterator(); iter.hasNext(); x++)
    {
      String domainName = (String) iter.next();
      Descriptor desc = new Name(DOMAIN + x);
      Property prop = new StringProperty(desc, domainName.trim());
      config.put(prop);
    }

    return (config);
  }

  /**
   * Generate a configuration tree for the server id.
   * @param serverId The server id to generate the configuration tree with.
   * @return The generated configuration tree.
   */
  public static Configuration getServerIdConfig(String serverId)
  {
    Configuration config = new DefaultConfiguration(SERVER_ID_DESCRIPTOR);

    // A null id gives an empty tree, and getServerId then returns null.
    if (serverId != null)
    {
      Descriptor desc = new Name(SERVER_ID);
      Property prop = new StringProperty(desc, serverId);
      config.put(prop);
    }
    return (config);
  }

  /**
   * Get the server's domain names from the configuration tree.
   * @param config The config tree to get the domain names from.
   * @return A collection of domain names found in the configuration.
   */
  public static Collection getDomainNames(Configuration config)
  {
    if (!config.getDescriptor().equals(DOMAIN_DESCRIPTOR))
      throw new IllegalArgumentException("Invalid config type");

    Collection domainNames = new LinkedList();

    for (Enumeration props = config.properties(); props.hasMoreElements(); )
    {
      Property prop = (Property) props.nextElement();
      // Only StringProperty entries are collected. They come back in the order properties()
      // enumerates them, trimmed again.
      if (prop instanceof StringProperty)
        domainNames.add(((String) prop.getValue()).trim());
    }

    return (domainNames);
  }

  /**
   * Get the server id from the configuration tree.
   * @param config The config tree to get the server id from.
   * @return The server id found in the configuration tree.
   */
  public static String getServerId(Configuration config)
  {
    if (!config.getDescriptor().equals(SERVER_ID_DESCRIPTOR))
      throw new IllegalArgumentException("Invalid config type");

    // This finds the property stored under Name(SERVER_ID) only because generate() on a single
    // field adds no separator, so both ids are "msuid". Another property type under that name
    // throws ClassCastException.
    StringProperty prop = (StringProperty) config.get(SERVER_ID_DESCRIPTOR);

    if (prop == null)
      return (null);
    else
      return (prop.stringValue());
  }

  /**
   * Constructor.
   */
  protected Agent()
  {
  }
  
    /**
     * Get the service descriptor from the configuration tree.
     * @param config The config tree to get the service descriptor from.
     * @return The service descriptor found in the configuration tree.
     */
    public static ServiceDescriptor getServiceDescriptor(Configuration config) {
        if (!config.getDescriptor().equals(SERVICE_DESCRIPTOR_DESCRIPTOR)) {
            throw new IllegalArgumentException("Invalid config type");
        }

        // Another property type under this name throws ClassCastException. A stored value that is
        // not a ServiceDescriptor yields null instead.
        SerializableObjectProperty prop = (SerializableObjectProperty) config.get(SERVICE_DESCRIPTOR_DESCRIPTOR);

        if (prop == null) {
            return (null);
        } else {
            Object value = prop.getValue();
            if (!(value instanceof ServiceDescriptor)) {
                return null;
            }
            return((ServiceDescriptor) value);
        }
    }

}
