/*
 * An install package that can be installed, upgraded or both, and that has a depot location.
 * Install and upgrade parameters are copied into the inherited installationOptions map under the
 * keys "INSTALL" and "UPGRADE", while removal options go to the superclass constructor. The
 * accessors read that map, so a missing key means the package does not support that operation.
 */
package com.hp.sanmgr.cs.deploy.common;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * An install package with a depot location and install and upgrade options.
 */
public class DeployPackage extends InstallPackage {

  /** For tracking the file format compatability. */
  static final long serialVersionUID = -3432605223284553551L;

  /** The package file location. */
  private File file;

  /**
   * Requires install options, upgrade options or both, plus a non-null depot location; otherwise
   * IllegalArgumentException is thrown. For example, null install options with upgrade options
   * given produce a package where isInstallable is false and isUpgradeable is true.
   */
  public DeployPackage(String id, OperatingSystem os, Version packageVersion,
      Parameters installOptions, Parameters removalOptions, Parameters upgradeOptions,
      Set packageDependencies, long packageSize, Map portionSizes, String depotLocation) {

    super(id, os, packageVersion, removalOptions, packageDependencies, packageSize, portionSizes);

    if (installOptions != null) {

      if (!setInstallOptions(installOptions)) {

        throw new IllegalArgumentException("Invalid install options.");
      }
    }

    if (upgradeOptions != null) {

      if (!setUpgradeOptions(upgradeOptions)) {

        throw new IllegalArgumentException("Invalid install options.");
      }
    }

    // This check comes after the two setters, so a package with neither option set is rejected
    // only once both have been skipped.
    if (installOptions == null && upgradeOptions == null) {

      throw new IllegalArgumentException("Not install/upgradeable.");
    }

    if (!setDepot(depotLocation)) {

      throw new IllegalArgumentException("Invalid depot location.");
    }
  }

  /**
   * Same as the full constructor with an empty map of portion sizes.
   */
  public DeployPackage(String id, OperatingSystem os, Version packageVersion,
      Parameters installOptions, Parameters removalOptions, Parameters upgradeOptions,
      Set packageDependencies, long packageSize, String depotLocation) {

    this(id, os, packageVersion, installOptions, removalOptions, upgradeOptions,
        packageDependencies, packageSize, new HashMap(), depotLocation);
  }

  /** Get the package depot location. */
  public File getDepot() {

    return file;
  }

  /** The parameters used on installing the package. */
  public Parameters getInstallParameters() {

    // Null when the package was built without install options.
    return (Parameters) installationOptions.get("INSTALL");
  }

  /** The parameters used on upgrading the package. */
  public Parameters getUpgradeParameters() {

    return (Parameters) installationOptions.get("UPGRADE");
  }

  /** Check if the package has install options. */
  public boolean isInstallable() {

    return installationOptions.get("INSTALL") != null;
  }

  /** Check if the package has upgrade options. */
  public boolean isUpgradeable() {

    return installationOptions.get("UPGRADE") != null;
  }

  private boolean setInstallOptions(Parameters options) {

    if (options != null) {

      // Stores a new Parameters built from the argument rather than the caller's object.
      installationOptions.put("INSTALL", new Parameters(options));

      return true;
    }

    return false;
  }

  private boolean setDepot(String fileName) {

    if (fileName != null) {

      file = new File(fileName);

      return true;
    }

    return false;
  }

  private boolean setUpgradeOptions(Parameters options) {

    if (options != null) {

      installationOptions.put("UPGRADE", new Parameters(options));

      return true;
    }

    return false;
  }

  public String toString() {

    return super.toString() + ":" + file;
  }
}
