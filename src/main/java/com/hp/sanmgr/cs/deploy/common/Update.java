package com.hp.sanmgr.cs.deploy.common;

import com.hp.sanmgr.cs.cfg.framework.Configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * describes an install to be done. There can be various reasons to do an
 * install. Ex: Package fix/addition
 */
public class Update implements Serializable
{

   static final long serialVersionUID = 1887606067452204904L;

   private String type;
   private List installPackages;
   private Parameters parameters;
   private List configs;
   private boolean agentShutdown;

   /**
    * Every public constructor calls this first, so the lists and parameters exist before the add
    * methods run. agentShutdown starts false and is changed only by setRequiresShutdown.
    */
   private Update ()
   {
      this.installPackages = new ArrayList(1);
      this.parameters = new Parameters();
      this.configs = new ArrayList(1);
      this.agentShutdown = false;
   }

   public Update (InstallPackage installPackage,
                  String type)
   {
      this(installPackage, type, new Parameters());
   }

   public Update (InstallPackage installPackage,
                  String type,
                  Parameters parameters)
   {
      // No configuration is given. addConfiguration(null) returns false, and the next constructor
      // ignores that result.
      this(installPackage, type, parameters, null);
   }

   public Update (InstallPackage installPackage,
                  String type,
                  Parameters parameters,
                  Configuration config)
   {
      this();
      if (!addPackage(installPackage)) {
         throw new IllegalArgumentException("Invalid package.");
      }
      if (!setType(type)) {
         throw new IllegalArgumentException("Invalid type.");
      }
      if (!addParameters(parameters)) {
         throw new IllegalArgumentException("Invalid parameters.");
      }
      // A null config is ignored rather than rejected.
      addConfiguration(config);
   }

   /**
    * @param installPackages to be installed, must not be null or empty
    * @param type Operation specified in UpdateOperations
    * @param parameters describing the package
    * @param configs configuration of the package, may be empty or null
    * @throws IllegalArgumentException if installPackages is null, empty or contains a non-InstallPackage,
    *  or if type or parameters are invalid
    */
   public Update (Collection installPackages,
                  String type,
                  Parameters parameters,
                  Collection configs)
   {
      this();
      if (!addPackages(installPackages)) {
         throw new IllegalArgumentException("Invalid packages.");
      }
      if (!setType(type)) {
         throw new IllegalArgumentException("Invalid type.");
      }
      if (!addParameters(parameters)) {
         throw new IllegalArgumentException("Invalid parameters.");
      }
      // Its result is ignored. A null collection, or one holding any non-Configuration, leaves the
      // update without configurations instead of throwing.
      addConfiguration(configs);
   }

   /**
    * Add a Configuration to the update
    * 
    * @param config to add
    * @return true if <code>config</code> not null, and added successfully
    */
   public boolean addConfiguration (Configuration config)
   {
      if (config != null) {
         return configs.add(config);
      }
      return false;
   }

   /**
    * Adds all Configurations to the update, after any it already has
    * 
    * @param allConfig to be added to update
    * @return true if <code>allConfig</code> not null, all elements are instances
    *  of Configuration, and all added successfully
    */
   public boolean addConfiguration (Collection allConfig)
   {
      boolean isAllConfigs;
      if (allConfig != null) {
         isAllConfigs = true;
         Iterator iteration = allConfig.iterator();
         // Every element is checked before anything is added, so one bad element means nothing is
         // added. An empty collection returns true and adds nothing.
         while (iteration.hasNext()) {
            Object object = iteration.next();
            if (!(object instanceof Configuration)) {
               isAllConfigs = false;
            }
         }
         if (isAllConfigs) {
            configs.addAll(allConfig);
            return true;
         }
      }
      return false;
   }

   /**
    * add an InstallPackage to the update
    * 
    * @param iPackage to add
    * @return true if <code>iPackage</code> not null and added successfully
    */
   public boolean addPackage (InstallPackage iPackage)
   {
      if (iPackage != null) {
         return installPackages.add(iPackage);
      }
      return false;
   }

   /**
    * Adds all InstallPackages to the update
    * 
    * @param allPackages to be added to update
    * @return true if <code>allPackages</code> not null and not empty, all elements are instances
    *  of InstallPackage, and all added successfully
    */
   public boolean addPackages (Collection allPackages)
   {
      boolean isAllPackages;
      // Unlike addConfiguration, this rejects an empty collection, so an Update built from a
      // collection always has at least one package.
      if (allPackages != null && allPackages.size() > 0) {
         isAllPackages = true;
         Iterator iteration = allPackages.iterator();
         while (iteration.hasNext()) {
            Object object = iteration.next();
            if (!(object instanceof InstallPackage)) {
               isAllPackages = false;
            }
         }
         if (isAllPackages) {
            installPackages.addAll(allPackages);
            return true;
         }
      }
      return false;
   }

   /**
    * Add Parameters to the update
    *
    * @param parameters to be added to update
    * @return true if <code>parameters</code> not null and added successfully
    */
   public boolean addParameters (Parameters parameters)
   {
      if (parameters != null) {
         return this.parameters.addAll(parameters);
      }
      return false;
   }

   /**
    * Two Update requests are equal if the have equal types,
    *  equal install packages, and equal parameters.
    * Does not compare configuration values.
    */
   public boolean equals (Object object)
   {
      // Packages are compared as lists, so the same packages in another order make the updates
      // unequal. Configurations and the shutdown flag are not compared.
      if (object instanceof Update) {
         Update updateObject = (Update) object;
         return (getType().equals(updateObject.getType())
            && getPackages().equals(updateObject.getPackages()) && getParameters().equals(
            updateObject.getParameters()));
      }
      return false;
   }

   /**
    * Convenience method
    * 
    * @return the first Configuration in the list, or null
    */
   public Configuration getConfiguration ()
   {
      return (configs.size() > 0) ? (Configuration) (configs.get(0)) : null;
   }

   /**
    * get copy of list of configs
    * 
    * @return shallow copy of Configurations in the Update.
    */
   public Collection getConfigurations ()
   {
      return (new ArrayList(this.configs));
   }

   public String getType ()
   {
      return this.type;
   }

   /**
    * get the first package
    * 
    * @return the first InstallPackage.
    */
   public InstallPackage getPackage ()
   {
      // The list is never empty after construction, since every constructor adds at least one
      // package; on an empty list get(0) would throw IndexOutOfBoundsException.
      return (InstallPackage) (this.installPackages.get(0));
   }

   /**
    * get copy of list of packages
    * 
    * @return shallow copy Collection of InstallPackages. May be empty but not null
    */
   public Collection getPackages ()
   {
      return (new ArrayList(this.installPackages));
   }

   /**
    * get a copy of the parameters
    *
    * @return a copy of the parameters.
    */
   public Parameters getParameters ()
   {
      return new Parameters(this.parameters);
   }

   public int hashCode ()
   {
      // Only the first package is hashed. This stays consistent with equals, because equal package
      // lists have the same first element.
      return (this.getType().hashCode()) ^ this.getPackage().hashCode() ^ getParameters().hashCode();
   }

   public boolean requiresShutdown ()
   {
      return this.agentShutdown;
   }

   public void setRequiresShutdown (boolean flag)
   {
      this.agentShutdown = flag;
   }

   /**
    * @param type to be checked
    * @return true if UpdateOperations implements type, false otherwise
    */
   private boolean setType (String type)
   {
      // List.contains uses String.equals, so the type must match a constant in UpdateOperations
      // exactly, case included.
      if (type != null && UpdateOperations.SUPPORTED_OPERATIONS.contains(type)) {
         this.type = type;
         return true;
      }
      return false;
   }

   /**
    * @return displayableString describing the installRequest
    */
   public String toString ()
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append(this.type).append(":").append(getPackages());
      buffer.append(":").append(parameters);
      buffer.append(":").append(this.configs);
      return buffer.toString();
   }
}
