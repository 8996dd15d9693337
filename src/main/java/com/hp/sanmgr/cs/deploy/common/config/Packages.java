package com.hp.sanmgr.cs.deploy.common.config;

import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.cfg.framework.DefaultConfiguration;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.Name;
import com.hp.sanmgr.cs.cfg.framework.Property;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Deployment server install package list configuration utilities.
 */
public class Packages extends Common
{
  /** Identifier definitions */
  public static final String PACKAGES = "packages";

  /** A descriptor for generic package defaults */
  public static final Descriptor PACKAGE_DEFAULTS = Common.generate(
      new String[] { DEPLOY, SERVER, PACKAGES });

  /**
   * Get the descriptors used to identify the package category.
   * @param os The OS the package list is for.
   * @param pkgDefault True if the package list is for default packages.
   * @return The package category descriptor.
   */
  public static Descriptor getPackageDescriptor(OperatingSystem os, boolean pkgDefault)
  {
    Descriptor desc;

    // Default lists carry an extra DEFAULT field, e.g.
    // "deploy|server|default|packages|<id>|<platform>|<version>" against six fields otherwise. The
    // OS fields always stay last.
    if (pkgDefault)
    {
      desc = Common.generate(new String[] {
          DEPLOY, SERVER, DEFAULT, PACKAGES, os.getId(), os.getPlatform(), os.getVersion().toString() });
    }
    else
    {
      desc = Common.generate(new String[] {
          DEPLOY, SERVER, PACKAGES, os.getId(), os.getPlatform(), os.getVersion().toString() });
    }
    return (desc);
  }

  /**
   * Get the configuration tree storing the list of packages with an operating system
   * qualified category.  This method is usually used in conjunction with getPackageDescriptor() 
   * to get the category descriptor then a set of packages to store under the package category.
   * @param os The OS the package list is for.
   * @param pkgs A collection of packages to add to the configuration tree.
   * @param pkgDefault True if the package list is for default packages.
   * @return The generated configuration tree.
   */
  public static Configuration getPackageConfig(OperatingSystem os, Set pkgs, boolean pkgDefault)
  {
    Descriptor pkgDesc = getPackageDescriptor(os, pkgDefault);

    Configuration updateConfig = new DefaultConfiguration(pkgDesc);

    int ctr = 0;
    for (Iterator iter = pkgs.iterator(); iter.hasNext(); ctr++)
    {
      InstallPackage pkg = (InstallPackage) iter.next();

      // Property names are the category id plus a counter in set iteration order, e.g.
      // "<category>0", "<category>1".
      Descriptor desc = new Name(pkgDesc.getId() + ctr);
      Property prop = new InstallPackageProperty(desc, pkg);
      updateConfig.put(prop);
    }

    return (updateConfig);
  }

  /**
   * Get the operating system object that specifies what OS a list of packages supports.
   * @param descriptor A package category descriptor.
   * @return The operating system that the package list supports.
   */
  public static OperatingSystem getOperatingSystem(Descriptor descriptor)
  {
    try
    {
      StringTokenizer tokens = new StringTokenizer(descriptor.getId(), Common.SEPERATOR);

      // The OS fields are always the last three tokens, so this works for both default (7 tokens)
      // and non-default (6 tokens) ids. The version string must parse back through
      // CommonParser.parseVersion. With fewer than three tokens, NoSuchElementException is thrown
      // and not caught here.
      int tokenCount = tokens.countTokens() - 3;

      //  Skip past the first tokens
      for (int x = 0; x < tokenCount; x++)
        tokens.nextToken();

      //  Get the OS specific tokens
      String id = tokens.nextToken();
      String platform = tokens.nextToken();
      String versionStr = tokens.nextToken();

      Version version = CommonParser.parseVersion(versionStr);

      return (new OperatingSystem(id, platform, version));
    }
    catch (NumberFormatException ex)
    {
      // Only NumberFormatException is mapped to IllegalArgumentException. Other failures propagate
      // as they are.
      throw new IllegalArgumentException("Invalid descriptor");
    }
  }

  /**
   * Get a list of packages assigned to the package category in the configuration.
   * @param config The configuration to read the package list from.
   * @return A collection of InstallPackage objects.
   */
  public static Set getPackages(Configuration config)
  {
    // The tree's descriptor is not checked. Duplicate packages collapse by equals(), and property
    // order is lost.
    Set packages = new HashSet();

    for (Enumeration props = config.properties(); props.hasMoreElements(); )
    {
      Property prop = (Property) props.nextElement();
      if (prop instanceof InstallPackageProperty)
        packages.add(prop.getValue());
    }

    return (packages);
  }

  /**
   * Constructor.
   */
  protected Packages()
  {
  }
}
