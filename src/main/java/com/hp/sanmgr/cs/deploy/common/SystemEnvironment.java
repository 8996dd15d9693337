package com.hp.sanmgr.cs.deploy.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * System Environment state.
 */
public class SystemEnvironment implements Serializable
{

   static final long serialVersionUID = 785906751576035566L;

   public static final String ALTERNATIVE_IP = "CommIP";

   public static final String LAST_INSTALL = "LastInstallSuccess";

   public static final String SYSTEM_ID_TIME = "SYSTEM_ID_TIME";

   public static final String AGENT_AVAILABLE = "AGENT_AVAILABLE";

   private Login login;
   private OperatingSystem operatingSystem;
   private SystemId id;
   /**
    * Initialised here rather than in the constructors, because setPackages clears and refills this
    * set instead of replacing it.
    */
   private Set packages = new HashSet();
   private Parameters properties;

   /**
    * equivalent to:  new SystemEnvironment(systemId, Login.INVALID_LOGIN, OS.UNKNOWN_OS,new HashSet(),new Parameters());
    */
   public SystemEnvironment (SystemId systemId)
   {
      this(systemId,
           Login.INVALID_LOGIN,
           OperatingSystem.UNKNOWN_OS,
           new HashSet(),
           new Parameters());
   }

   /**
    * equivalent to:  new SystemEnvironment(systemId, address, OS.UNKNOWN_OS,new HashSet(),new Parameters());
    */
   public SystemEnvironment (SystemId systemId,
                             Login address)
   {
      this(systemId,
           address,
           OperatingSystem.UNKNOWN_OS,
           new HashSet(),
           new Parameters());
   }

   /**
    * equivalent to:  new SystemEnvironment(systemId, login, operatingSystem,new HashSet(),new Parameters());
    */
   public SystemEnvironment (SystemId systemId,
                             Login login,
                             OperatingSystem operatingSystem)
   {
      this(systemId,
           login,
           operatingSystem,
           new HashSet(),
           new Parameters());
   }

   /**
    * equivalent to:  new SystemEnvironment(systemId, login, operatingSystem,packages,new Parameters());
    */
   public SystemEnvironment (SystemId systemId,
                             Login login,
                             OperatingSystem operatingSystem,
                             Set packages)
   {
      this(systemId,
           login,
           operatingSystem,
           packages,
           new Parameters());
   }

   /**
    * @param systemProperties name/value pairs describing environment, must not be null
    * @throws IllegalArgumentException if any argument is null, or the Set contains any object that is not an InstallPackage
    */
   public SystemEnvironment (SystemId systemId,
                             Login login,
                             OperatingSystem operatingSystem,
                             Set packages,
                             Parameters systemProperties)
   {
      // Every argument goes through its setter, so the null and type checks live in one place. The
      // first setter that fails aborts construction with IllegalArgumentException.
      if (!setId(systemId)) {
         throw new IllegalArgumentException("Invalid systemId.");
      }
      if (!setLogin(login)) {
         throw new IllegalArgumentException("Invalid system login.");
      }
      if (!setOperatingSystem(operatingSystem)) {
         throw new IllegalArgumentException("Invalid operating system.");
      }
      if (!setPackages(packages)) {
         throw new IllegalArgumentException("Invalid packages");
      }
      if (!setProperties(systemProperties)) {
         throw new IllegalArgumentException("Invalid properties");
      }
   }

   /**
    * Copy constructor
    */
   public SystemEnvironment (SystemEnvironment system)
   {
      // Packages pass through setPackages into this object's own set, and properties pass through
      // setProperties, which builds a new Parameters from them. Login, operating system and id are
      // shared references.
      this(system.getId(),
           system.getLogin(),
           system.getOperatingSystem(),
           system.getPackages(),
           system.getProperties());
   }

   /**
    * 2 SystemStates are equal if their login, id and operating system are equal
    */
   public boolean equals (Object object)
   {
      // Only this object's lock is held. Packages and properties take no part, so environments
      // with different packages can be equal. SystemId equality itself looks only at the IP
      // address.
      synchronized (this) {
         if (object instanceof SystemEnvironment) {
            SystemEnvironment state = (SystemEnvironment) object;
            return state.getLogin().equals(this.getLogin()) && state.getId().equals(this.getId()) && state.getOperatingSystem().equals(this.getOperatingSystem());
         }
         return false;
      }
   }

   /**
    * @return address used to connect to system. Specifies address type.
    */
   public Login getLogin ()
   {
      synchronized (this) {
         return login;
      }
   }

   public OperatingSystem getOperatingSystem ()
   {
      synchronized (this) {
         return operatingSystem;
      }
   }

   public SystemId getId ()
   {
      synchronized (this) {
         return id;
      }
   }

   /**
    * @return Unmodifiable Set of InstalledPackage's. The set may be empty but not null.
    */
   public Set getPackages ()
   {
      synchronized (this) {
         // A read-only view of the live set, not a snapshot, so it reflects later setPackages
         // calls.
         return Collections.unmodifiableSet(packages);
      }
   }

   /**
    * @return the system properties
    */
   public Parameters getProperties ()
   {
      synchronized (this) {
         // Returns the held Parameters object itself; only setProperties makes a new one.
         return properties;
      }
   }

   /**
    * @see Object#hashCode()
    */
   public int hashCode ()
   {
      synchronized (this) {
         // Uses the same three fields as equals, so equal environments hash alike.
         return (this.login.hashCode()) ^ this.operatingSystem.hashCode() ^ this.id.hashCode();
      }
   }

   public boolean setId (SystemId id)
   {
      synchronized (this) {
         if (id != null) {
            this.id = id;
            return true;
         }
         return false;
      }
   }

   /**
    * @return true if login not null, otherwise false
    */
   public boolean setLogin (Login login)
   {
      synchronized (this) {
         if (login != null) {
            this.login = login;
            return true;
         }
         return false;
      }
   }

   /**
    * @return true if operatingSystem is not null, else false
    */
   public boolean setOperatingSystem (OperatingSystem operatingSystem)
   {
      synchronized (this) {
         if (operatingSystem != null) {
            this.operatingSystem = operatingSystem;
            return true;
         }
         return false;
      }
   }

   /**
    * The packages are copied. A complete replacement is performed.
    * 
    * @param packages Installed Packages on system, Set containing InstallPackages as values
    * @return true if every object is an InstallPackage, false otherwise
    */
   public boolean setPackages (Set packages)
   {
      synchronized (this) {
         // All elements are checked before anything is changed. On a null set, or one holding any
         // non-InstallPackage, the current packages stay as they were. An empty set is valid and
         // empties the packages.
         boolean isValid = true;
         if (packages != null) {
            Iterator iteration = packages.iterator();
            while (iteration.hasNext() && isValid) {
               if (!(iteration.next() instanceof InstallPackage)) {
                  isValid = false;
               }
            }
            if (isValid) {
               Set copy = new HashSet(packages);
               this.packages.clear();
               this.packages.addAll(copy);
            }
         }
         else {
            isValid = false;
         }
         return isValid;
      }
   }

   /**
    * The properties Parameter is copied
    * 
    * @return false if properties is null.
    */
   public boolean setProperties (Parameters properties)
   {
      synchronized (this) {
         if (properties != null) {
            this.properties = new Parameters(properties);
            return true;
         }
         return false;
      }
   }

   /**
    * Format: {SystemId|OperatingSystem|Properties}
    */
   public String toString ()
   {
      String readableString;
      synchronized (this) {
         StringBuffer buffer = new StringBuffer("{");
         // Login and packages are not printed; the id prints host name and/or IP as
         // SystemId.toString decides.
         buffer.append(id.toString())
               .append("|")
               .append(this.operatingSystem.toString())
               .append("|")
               .append(this.getProperties())
               .append("}");
         readableString = buffer.toString();
      }
      return readableString;
   }
}
