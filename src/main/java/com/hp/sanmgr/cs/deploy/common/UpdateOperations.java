package com.hp.sanmgr.cs.deploy.common;

import java.util.Arrays;
import java.util.List;

/**
 * Constants for various default operations for InstallPackage.
 */
public class UpdateOperations
{
   /**
    * Install the package in the agent. If the package is already installed on the system,
    * then this is an error
    */
   public static final String INSTALL = "INSTALL";

   /**
    * Remove the package from the agent. If the package is not installed on the system,
    * then this is an error
    */
   public static final String REMOVE = "REMOVE";

   /**
    * Upgrade the package to the specified version. If that version of the package is already
    * installed on the system, then this is an error. If another version of the package is installed,
    * then this must remove the old version and install the new.
    */
   public static final String UPGRADE = "UPGRADE";

   /**
    * Update.setType accepts only values in this list, so a new operation constant must be added
    * here too. Arrays.asList gives a fixed-size list, so add and remove throw
    * UnsupportedOperationException.
    */
   public static final List SUPPORTED_OPERATIONS = Arrays.asList(new Object[] {
      INSTALL, REMOVE, UPGRADE
   });

}
