package com.hp.sanmgr.cs.deploy.ui;

import com.hp.jcore.util.PropertyDB;
import com.hp.phluid.Resource;
import com.hp.sanmgr.cs.cfg.framework.Configuration;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.PackageSet;
import com.hp.sanmgr.cs.deploy.common.Parameters;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.UpdateOperations;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.common.util.InstallPackageComparator;
import com.hp.sanmgr.cs.deploy.common.util.OperatingSystemComparator;
import com.hp.sanmgr.cs.harvester.handlers.ActionSequence;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.util.logger.LoggerFactory;
import com.hp.sanmgr.cs.util.logger.LoggerIF;
import com.hp.sanmgr.cs.util.logger.NullLogger;
import com.hp.sanmgr.cs.util.logger.Threshold;

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The DeployClientFactory is a static class that can be used by Clients of the DeployServer to create
 * the various data types and get an appropriate Logger for Client use.
 */
public class DeployClientFactory {
  public static final int DEFAULT_MSG = 0;
  public static final int COMPLETED_MSG = 1;
  public static final int CANCELED_MSG = 3;
  public static final int FAILED_MSG = 4;
  public static final int UNSUPPORTED_OS = 5;
  private static LoggerIF log = null;
  public static final String LOGGER_CATEGORY = "DeployClient";
  public static final String LOGGER_PROP_KEY = "DeployClient";
  public static final String LOGGER_TRACER_NAME = "DeployClient";
  private static DeployClientConfig config = null;
  public static final Resource res = DeployClient.res;
  public static final String PACKAGESET_DELIM = "::PACKVERS::";

  public static LoggerIF getLog() {
    if(log == null)
      log = LoggerFactory.getLoggerUsingDefaultLoggerFactory(LOGGER_CATEGORY,LOGGER_PROP_KEY,LOGGER_TRACER_NAME);

    // When the default factory gives no logger, or only a NullLogger, a file logger is tried. If
    // that also fails, the next call tries again.
    if(log == null || log instanceof NullLogger)
      log = getLocalLogger(log);

    return log;
  }

  private static LoggerIF getLocalLogger(LoggerIF currentLogger) {
    File logDirectory = null;
    FileOutputStream os = null;
    LoggerIF locallog = currentLogger;

    // The path is relative to the working directory. A plain file called "logs" is deleted so the
    // directory can be made. On any failure the logger passed in is returned.
    logDirectory = new File("./logs");
    if(!logDirectory.isDirectory()) {
      if(logDirectory.isFile()) {
        if(!logDirectory.delete()) {
          System.out.println("Error in DeployServerSim getting 'LoggerIF' instance: Failed to remove file 'logs'");
          return locallog;
        }
      }
      if(!logDirectory.mkdirs()) {
        System.out.println("Error in DeployServerSim getting 'LoggerIF' instance: Failed to create 'logs' directory");
        return locallog;
      }
    }
    try {
      // Append mode keeps the lines of earlier runs.
      os = new FileOutputStream("./logs/DeployClient.log",true);
      // The logger is requested only while the default factory is prepared with this stream at
      // HEAVY. The factory is unprepared right after, so the order of these three calls matters.
      LoggerFactory.prepareDefaultLoggerFactory(os,Threshold.HEAVY);
      locallog = LoggerFactory.getLoggerUsingDefaultLoggerFactory(LOGGER_CATEGORY,LOGGER_PROP_KEY,LOGGER_TRACER_NAME);
      LoggerFactory.unprepareDefaultLoggerFactory();
    }catch(Exception ioe) {
      System.out.println("Error in DeployServerSim getting 'LoggerIF' instance: "+ioe);
      if(os != null) {
        LoggerFactory.unprepareDefaultLoggerFactory();
        try {
          os.close();
        }catch(Exception closeErr) {
        }
      }
    }
    return locallog;
  }

  public static DeployClientConfig getConfig() {
    if(config == null)
      config = new DeployClientConfig(getLog());
    return config;
  }

  /**
   * Creates a new Update as specified by the parameters. The update will describe the
   * operation and configuration desired.  The caller may send a null Parameters argument;
   * an empty Parameters argument will be created and used instead.
   * @param installPack the InstallPack describing which package to update
   * @param installOperation the String describing which the DeployServer Update operation (ie, INSTALL)
   * @param installParams is parameters used by the installation package
   * @param installConfig is the initial configuration of the the service to install
   * @return an Update object using the supplied parameters
   * @throws IllegalArgumentException if: installPack is null or the operation is not supported
   */
  public static Update createInstallation(InstallPackage installPack, String installOperation,Parameters installParams,Configuration installConfig)
      throws IllegalArgumentException {
    if(installPack == null)
      throw new IllegalArgumentException("InstallPackage parameter cannot be null.");

    if(!UpdateOperations.SUPPORTED_OPERATIONS.contains(installOperation))
      throw new IllegalArgumentException(installOperation+": is not a supported operation.");

    if(installParams == null)
      installParams = new Parameters();

    boolean hasConfig = installConfig != null;
    // The constructor without a Configuration is used when none is given.
    Update install = (hasConfig)?new Update(installPack,installOperation,installParams,installConfig):new Update(installPack,installOperation,installParams);
    getLog().medium("TRACE: DeployClientFactory:: createInstallation: creating package update. Operation: "+installOperation
        +"  Package: "+installPack);
    return install;
  }

  /**
   * Turns a Collection of Packages given by the server into a List of Update Objects. The
   * resulting list will contain an update object for each available package in the packages
   * parameter.  If an installpackage is part of a packageset, the update object will have the
   * packageset's configuration.  The installation type must be one of the supported operations
   * in UpdateOperations.
   * @param packages which represents a list of the packages to install
   * @param configMap a Map of package and packageset IDs mapped to their Configuration Objects
   * @param availPkgs a Set containing the packages available on the system
   * @param installType a String describing the installation type
   * @throws IllegalArgumentException if the packages parameter is null or the install type is not supported
   * @return a List of Update objects
   */
  public static List createInstallationList(Set packages, Map configMap, Set availPkgs,String installType)
      throws IllegalArgumentException {
    // Package sets expand into their packages, so the result can be longer or shorter than the
    // input. Unavailable packages, null members and objects of other types are logged and skipped.
    if(packages == null)
      throw new IllegalArgumentException("Pacakges parameter may not be null.");
    if(!UpdateOperations.SUPPORTED_OPERATIONS.contains(installType))
      throw new IllegalArgumentException("Install type '"+installType+"' is not defined.");

    String id = null;
    PackageSet pkg = null;
    ArrayList installations = new ArrayList(packages.size());
    Iterator i = packages.iterator();
    while(i.hasNext()) {
      Object pkgUnknown = i.next();

      //First we see if this object is a packageset...
      if(pkgUnknown instanceof PackageSet) {
        pkg = (PackageSet) pkgUnknown;
        id = pkg.getId();
        Set packageses = pkg.getPackages();
        // Every package of a set shares the configuration stored under the set id without its
        // "::PACKVERS::" suffix, as the package table keys it. A null configMap means no
        // configuration at all.
        Configuration config = (configMap != null)?(Configuration)configMap.get(PkgTableModel.getPkgId(pkg)):null;
        Iterator j = packageses.iterator();
        while(j.hasNext()) {
          InstallPackage jpkg = (InstallPackage) j.next();
          if(jpkg == null)
            continue;
          if(pkgIsInCollection(jpkg,availPkgs,installType))
            installations.add(createInstallation(jpkg,installType,null,config));
          else
            getLog().minor("DeployClientFactory::createInstallationList: removed raw package "
                       +"(not avail) from pkgSetId: "+id+" pkg:"+jpkg);
        }
      }
      //...else if it's a package, we just create an installation for it
      else if(pkgUnknown instanceof InstallPackage) {
        if(pkgIsInCollection((InstallPackage)pkgUnknown,availPkgs,installType)) {
          id = ((InstallPackage)pkgUnknown).getId();
          Configuration config = (configMap != null)?(Configuration)configMap.get(id):null;
          installations.add(createInstallation((InstallPackage)pkgUnknown,installType,null,config));
        }
        else
          getLog().minor("DeployClientFactory::createInstallationList: removed raw package "
                     +"(not avail): "+pkgUnknown);
      }
      else
        getLog().minor("DeployClientFactory::getInstallations: got unexpected value: "+pkgUnknown);
    }
    return installations;
  }

  /**
   * Creates a new HostStatus representing the given SystemEnvironment.
   * @param sysEnv the SystemEnvironment to represent
   * @param virtualSets the virtual package sets used to group the host's packages, may be null
   * @return the HostStatus for the environment, or an empty HostStatus if sysEnv is null
   */
  public static HostStatus createHostStatus(SystemEnvironment sysEnv,Set virtualSets) {
    // A null environment gives a HostStatus with an empty host name rather than null.
    if(sysEnv == null)
      return new HostStatus("");

    SystemId sysId = sysEnv.getId();
    Login login = sysEnv.getLogin();
    OperatingSystem os = sysEnv.getOperatingSystem();
    Set pkgs = sysEnv.getPackages();
    // With no host name set, the IP text stands in as the host name.
    String hostname = (sysId.isHostNameSet())?sysId.getHostName():sysId.getIpAddressName();
    String ip = (sysId.isIpAddressSet())?sysId.getIpAddressName():"";
    String username = "";
    String password = "";
    if(login != null) {
      if(login.getUserName() != null)
        username = login.getUserName();
      if(login.getPassword() != null)
        password = login.getPassword();
    }
    // Packages are grouped only when virtual sets are given and there is at least one package.
    if(virtualSets != null && pkgs != null && pkgs.size() != 0) {
      pkgs = virtualizePackageSets(virtualSets,pkgs);
    }
    HostStatus host = new HostStatus(hostname,username,password,ip,os,pkgs);
    host.setSystemId(sysId);

    //Set the alternate communication IP if it was sent
    Parameters params = sysEnv.getProperties();
    // The environment properties must be non-null. A "CommIP" value must be a String or the cast
    // throws.
    Object altIp = params.get("CommIP");
    if(altIp != null)
      host.setAltIP((String)altIp);

    //Set the displayed version number
    Version displayVer = getDisplayVersion(pkgs);
    if(displayVer != null)
      host.setHostAgentVersion(displayVer.toString());

    return host;
  }

  /**
   * Returns the highest version among the packages, recursing into package sets. It returns null
   * when the set is null or no version beats ANY_VERSION.
   */
  private static Version getDisplayVersion(Set pkgs) {
    Version hiVersion = Version.ANY_VERSION;
    if(pkgs == null)
      return null;
    Object o;
    Version verToTest;
    Iterator setIt = pkgs.iterator();
    while(setIt.hasNext()) {
      verToTest = Version.ANY_VERSION;
      o = setIt.next();
      if(o instanceof PackageSet)
        verToTest = getDisplayVersion(((PackageSet)o).getPackages());
      else if(o instanceof InstallPackage)
        verToTest = ((InstallPackage)o).getVersion();
      // With <= a later entry of equal version replaces the current one. A null from an empty
      // nested set is skipped.
      if(verToTest != null && (hiVersion.compareTo(verToTest) <= 0)) {
        hiVersion = verToTest;
      }
    }

    return (hiVersion.equals(Version.ANY_VERSION))?null:hiVersion;
  }

  /**
   * Creates a SystemId describing the passed in HostStatus.
   * @param host the HostStatus to translate
   * @return the SystemId describing the HostStatus, or null if the host is null or has
   * neither a usable name nor ip address
   */
  public static SystemId getSystemId(HostStatus host) {
    // A host name that parses as an IP address is used as the address, not as a name. A separate
    // IP field that parses overrides it. With neither a name nor an address, null is returned.
    boolean haveIp = false;
    boolean haveName = false;
    byte[] ip = null;
    String name = null;
    SystemId sysId = null;

    if(host == null)
      return sysId;

    //check if we have valid name/ip
    if(host.isHostNameSet()) {
      try {
        ip = CommonParser.parseIpAddress(host.getHostName()); //is it an ip address?
        haveIp = true;
      }
      catch(NumberFormatException nfe) {
        name = host.getHostName();
        haveName = true;
      }
    }
    if(host.isIpSet()) {
      try {
        ip = CommonParser.parseIpAddress(host.getIP());
        haveIp = true;
      }
      catch(NumberFormatException nfe) { //not correctly formatted ip address
        getLog().minor(nfe,"DeployClientFactory::getSystemId: incorrectly formatted ip address on HostStatus: "
            +host);
      }
    }

    //create the right SystemId for this situation
    if(haveName && haveIp)
      sysId = new SystemId(ip,name);
    else if(!haveName && haveIp)
      sysId = new SystemId(ip);
    else if(haveName && !haveIp)
        sysId = new SystemId(name);

    getLog().heavy("TRACE: DeployClientFactory::getSystemId: returning: "+sysId);
    return sysId;
  }

  /**
   * Builds the sets a host is shown with. Every virtual set gets a new PackageSet of the packages
   * matching its members. The new set's id is the virtual set id, then PACKAGESET_DELIM, then the
   * matched versions joined with no separator, in HashSet order. For example, set "agents"
   * matching versions printed as 1.0 and 2.0 gives "agents::PACKVERS::1.02.0" or
   * "agents::PACKVERS::2.01.0". Packages matching no virtual set each get a one-package set under
   * their own id. A null virtualSets acts as empty, and a null package set gives an empty result.
   */
  public static Set virtualizePackageSets(Set virtualSets,Set packagesToVirtualize) {
    if(virtualSets == null) {
      getLog().medium("TRACE: DeployClientFactory::virtualizePackageSets: server virtual sets parameter "
          +"was null.");
      virtualSets = new HashSet(0);
    }
    if(packagesToVirtualize == null) {
      getLog().medium("TRACE: DeployClientFactory::virtualizePackageSets: packages to virtualize parameter "
          +"was null.");
      return new HashSet(0);
    }
    HashSet leftOvers = new HashSet(packagesToVirtualize);
    HashSet returnSets = new HashSet();
    PackageSet packSet;
    HashSet newPackSet;
    StringBuffer newPackSetId;
    InstallPackage pkg;
    InstallPackageComparator comparator;
    Iterator j;
    Iterator i = virtualSets.iterator();
    while(i.hasNext()) {
      packSet = (PackageSet) i.next();
      newPackSet = new HashSet(packSet.getPackages().size());
      newPackSetId = new StringBuffer(packSet.getId()+PACKAGESET_DELIM);
      j = packagesToVirtualize.iterator();
      // Every element of packagesToVirtualize must be an InstallPackage or the cast throws. A
      // package matching several virtual sets is added to each of them.
      while(j.hasNext()) {
        pkg = (InstallPackage) j.next();
        comparator = new InstallPackageComparator(pkg);
        if(comparator.inCollection(packSet.getPackages())) {
          newPackSet.add(pkg);
          newPackSetId.append(pkg.getVersion());
          // Removing from leftOvers, not from the input, keeps the input untouched and lets later
          // virtual sets still match the same package.
          leftOvers.remove(pkg);
        }
      }
      // A virtual set that matched nothing is dropped, so no empty sets are returned.
      if(newPackSet.size() > 0)
        returnSets.add(new PackageSet(newPackSetId.toString(),newPackSet));
    }
    Iterator k = leftOvers.iterator();

    while(k.hasNext()) {
      pkg = (InstallPackage) k.next();
      HashSet pkgs = new HashSet(1);
      pkgs.add(pkg);
      returnSets.add(new PackageSet(pkg.getId(),pkgs));
    }
    return returnSets;
  }

  /**
   * Returns true when removing, or when the collection holds a package with the same id,
   * a compatible OS and an equal or later version; false otherwise.
   * @param pkg the package to look for
   * @param availPkgs the available packages
   * @param installType the installation type
   * @return whether the package can be applied from the collection
   */
  public static boolean pkgIsInCollection(InstallPackage pkg,Set availPkgs,String installType) {
    // "REMOVE" needs nothing from the available set, so it always matches. installType must be
    // non-null.
    if(installType.equals("REMOVE"))
      return true;

    if(availPkgs == null || availPkgs.size() == 0)
      return false;
    InstallPackage availPkg;
    Iterator i = availPkgs.iterator();
    //Check to see if the package is in our collection with a compatible OS and sufficient version
    while(i.hasNext()) {
      availPkg = (InstallPackage) i.next();
      // A null entry in availPkgs fails the instanceof test and ends the whole search with false.
      if(!(availPkg instanceof InstallPackage))
        return false;
      if(pkg.getId().equals(availPkg.getId())) {
        OperatingSystemComparator oscomp = new OperatingSystemComparator(pkg.getOperatingSystem());
        // A match needs the same id, an available OS compatible with the requested one, and an
        // available version equal to or later than the requested one.
        if(oscomp.isCompatible(availPkg.getOperatingSystem())
            && availPkg.getVersion().compareTo(pkg.getVersion()) >= 0) //if available >= requested
          return true;
      }
    }
    return false;
  }

  /**
   * Verifies that Host's packages to install match the display default values if the server
   * is in an install/update mode.  This method takes special precaution to not include a
   * package if a package with the same (or later) version is already on the machine.
   * The installed set is used for this.
   * @param host is the HostStatus to test
   * @param installedPkgs is a Set containing the packages installed on the system
   * @param availPkgs is a set containing the packages available to the system
   * @param defaultPkgs is a Set containing the install or update packages to apply by default
   * @param virtualSets is a Set of the virtual package sets used to group the added packages
   * @param uiMode is the UI mode as returned by getUIModeFromString(str)
   */
  public static void verifyDefaultsPkgsAreSelected(HostStatus host, Set installedPkgs, Set availPkgs,Set defaultPkgs,
                Set virtualSets,String uiMode) {
    //this algorithm is for install and update UI modes
    if(!uiMode.equals("install") && !uiMode.equals("update"))
      return;

    Set pkgsToAdd = new HashSet();

    //HashMap of the pacakgesets that are set to be default install or upgrade
    HashMap defaults = mapPackageSet(defaultPkgs);
    Set defaultIDSet = defaults.keySet();

    //HashMap of installed packages
    HashMap installed = mapPackageSet(installedPkgs);
    Set installedIDSet = installed.keySet();

    //HashMap of packages availabe to the system
    HashMap avail = mapPackageSet(availPkgs);
    Set availIDSet = avail.keySet();
    HashMap hostToAdd = mapPackageSet(host.getPackagesToAdd());
    Set hostToAddIDSet = hostToAdd.keySet();
    //Go through our defaults set of packages; if not in the host's set of packages to add
    // & not installed then install
    //  & installed but older than installable then upgrade
    Iterator it = defaultIDSet.iterator();
    String defaultID = null;
    InstallPackage availPkg = null;
    InstallPackage instPkg = null;
    while(it.hasNext()) {
      defaultID = (String) it.next();
      // Defaults the host already plans to add are left alone, so a user choice is never replaced.
      if(hostToAddIDSet.contains(defaultID))
        continue;
      if(installedIDSet.contains(defaultID)) {
        availPkg = (InstallPackage) avail.get(defaultID);
        instPkg = (InstallPackage) installed.get(defaultID);
        // An installed default is re-added only when the available version is strictly newer. An
        // equal version is not reinstalled.
        if(availPkg != null && instPkg != null &&
          (availPkg.getVersion().compareTo(instPkg.getVersion()) > 0)) { //if available > installed: this is an upgrade
          pkgsToAdd.add(availPkg);
        }
      } else {
        // A default that is not installed is added only when an available package exists for its
        // id.
        InstallPackage notInstalledPkg = (InstallPackage) avail.get(defaultID);
        if(notInstalledPkg != null)
          pkgsToAdd.add(notInstalledPkg); //not installed: install dep.
      }
    }

    //Go through the non-default available packages & if exists in both installed & available and if
    //available > installed the package is an upgrade and is added
    Set nonDefaultIDSet = new HashSet(availIDSet);
    nonDefaultIDSet.removeAll(defaultIDSet);
    Iterator it1 = nonDefaultIDSet.iterator();
    String availID = null;
    while(it1.hasNext()) {
      availID = (String) it1.next();
      if(installedIDSet.contains(availID)) {
        availPkg = (InstallPackage) avail.get(availID);
        instPkg = (InstallPackage) installed.get(availID);
        if(availPkg != null && instPkg != null &&
          (availPkg.getVersion().compareTo(instPkg.getVersion()) > 0)) { //if available > installed: this is an upgrade
          pkgsToAdd.add(availPkg);
        }
      }
    }

    // The added packages are regrouped into virtual sets before being given to the host, matching
    // how createHostStatus groups packages.
    if(pkgsToAdd.size() > 0) {
      pkgsToAdd = virtualizePackageSets(virtualSets,pkgsToAdd);
      host.addSelectedPackages(pkgsToAdd);
    }
  }

  /**
   * Creates a HashMap from a package Set; this algorithm flattens all the PackageSets
   * into their packages, and then maps each package id to its package.
   * @param pkgs is a set of both package and pacakgesets
   * @return is a HashMap mapping of the package ids to the packages
   */
  public static HashMap mapPackageSet(Set pkgs) {
    // Nested sets are flattened one level only: a set's members are added as they are. The result
    // is empty for a null or empty input.
    Set retSet = new HashSet();
    //first make sure we have no null sets
    if(pkgs == null)
      return new HashMap();

    Object o;
    Iterator it = pkgs.iterator();
    while(it.hasNext()) {
      o = it.next();
      if(o instanceof InstallPackage)
        retSet.add((InstallPackage) o);
      else if(o instanceof PackageSet)
        retSet.addAll(((PackageSet)o).getPackages());
    }

    if(retSet.size() == 0)
      return new HashMap();
    HashMap retMap = new HashMap();
    Iterator mit = retSet.iterator();
    InstallPackage aPkg;
    while(mit.hasNext()) {
      aPkg = (InstallPackage) mit.next();
      retMap.put(aPkg.getId(),aPkg);
    }
    return retMap;
  }

  /**
   * Gets a user-friendly description for the given OS, using the OS names from the configuration
   * and the localized resources.
   * @param os the OperatingSystem for which a description is desired
   * @return a user-friendly String description of the OperatingSystem, formatted with the
   * default format if no specific name is found
   */
  public static String getOSDescription(OperatingSystem os) {
    if(os == null)  {
      getLog().minor("DeployClientFactory::getOSDescription: operating system param was null.");
      // A null OS still gives a localized message, not null.
      return res.getString("no_os_error");
    }
    String osDisplay = "";
    boolean useDefault = true;

    String osDispName = os.getId();
    String osNameKey = null;
    PropertyDB osDB = getOSSubkey(os);
    String msgFormat;
    Object[] msgArgs;

    //Get the OS name if it's in the DB; otherwise use its real name instead
    if(osDB != null) {
      osNameKey = getOsDbNameKey(osDB,os);
      try {
        osDispName = res.getString(osNameKey);
        // A resource key ending in "default" still uses the default format, which also shows the
        // version.
        if(!osNameKey.endsWith(OSData.DEFAULT))
          useDefault = false;
      }
      catch(MissingResourceException mre) {
        //no need; this is expected
      }
    }

    //Format the OS name in argument into the appropriate message format.
    if(useDefault) {
      msgFormat = res.getString("default_os_msg_format");
      msgArgs = new Object[] {osDispName,os.getVersion(),os.getPlatform()};
    }
    else {
      msgFormat = res.getString("os_msg_format");
      msgArgs = new Object[] {osDispName, os.getPlatform()};
    }
    osDisplay = MessageFormat.format(msgFormat,msgArgs);

    return osDisplay;
  }

  /**
   * Gets the information for the given OS from the DB, if present.  Null if no data can be found.
   * @param os the OperatingSystem to look up
   * @return the relevant information for the OS or null if it couldn't be found
   */
  public static PropertyDB getOSSubkey(OperatingSystem os) {
    PropertyDB osDB = null;
    if(os == null)
      return null;
    osDB = getConfig().getOSPropDB();
    if(osDB != null) {
      String osType = os.getId();
      // Only an OS id that is a valid name and exists as a key gets a sub-database. Otherwise null
      // is returned.
      if(PropertyDB.validName(osType) && osDB.existsKey(osType))
          osDB = osDB.getSubkeyDB(osType);
        else {
          osDB = null;
          getLog().minor("DeployClientFactory::getOSSubkey: no subkey config for OS type: "+osType);
        }
    }
    else
      getLog().minor("DeployClientFactory::getOSSubkey: config file did not contain OS values!");

    return osDB;
  }

  /**
   * Tries to find the most specific representation of the OS in the given DB.
   * The most specific OS found is choosen first (Linux::2.4.9::SMP, Linux::2.4.9,  Linux), followed
   * by the default entry in the DB.  "::" is assumed to be the osDetailDelim.
   */
  private static String getOsDbNameKey(PropertyDB osDB, OperatingSystem os) {
    // Keys are tried from most to least specific: id::version::platform, then id::version, then
    // id, then the "default" entry. The value stored under the first existing name is returned,
    // and that value is itself a resource key.
    StringBuffer key = new StringBuffer(os.getId());

    //The most specific OS is used by default(Linux::2.4.9::SMP, Linux::2.4.9,  Linux)
    StringBuffer keyBuffer = new StringBuffer(os.getId());
    keyBuffer.append(OSData.DETAIL_DELIM);
    keyBuffer.append(os.getVersion());
    keyBuffer.append(OSData.DETAIL_DELIM);
    // For Linux, any platform ending in "SMP" is collapsed to "SMP". For example, Linux 2.4.9 on
    // "i686SMP" gives "Linux::2.4.9::SMP".
    if(os.getId().equals(OSData.LINUX) && os.getPlatform().endsWith("SMP"))
        keyBuffer.append(OSData.SMP);
    else
        keyBuffer.append(os.getPlatform());
    String testKey = keyBuffer.toString();
    if(PropertyDB.validName(testKey) && osDB.existsName(testKey)) //exists the message format?
      return osDB.getString(null,testKey);

    //If the most specific did not exist then we try the next most specific
    keyBuffer = null;
    keyBuffer = new StringBuffer(os.getId());
    keyBuffer.append(OSData.DETAIL_DELIM);
    keyBuffer.append(os.getVersion());
    testKey = keyBuffer.toString();
    if(PropertyDB.validName(testKey) && osDB.existsName(testKey)) //exists the message format?
      return osDB.getString(null,testKey);

    //Next try just the OS id by itself
    testKey = key.toString();
    if(PropertyDB.validName(testKey) && osDB.existsName(testKey)) //exists the message format?
      return osDB.getString(null,testKey);

    //if all else fails, just use the default
    return osDB.getString(null,OSData.DEFAULT);
  }

  /**
   * Gets all the versions for this operating system(os type only) from the config file.
   * This method adds the supplied OperatingSystem's versions to the retrieved versions.
   */
  public static OperatingSystem getExplicitOSVersions(OperatingSystem os) {
    //In order to get the Versions for each OperatingSystem, we need the db information
    PropertyDB osDB = getOSSubkey(os); //subkey of OS section in config
    // With no OS data in the config, the OS passed in is returned unchanged.
    if(osDB == null)
      return os;
    OSData osData = new OSData(osDB);

    //first get the versions in the given parameter
    HashSet allVersions = new HashSet(os.getVersions());

    //then add the version found in the configuration
    Set vers = osData.getVersions(os);
    // The result is the union of the OS's own versions and the versions of every configured entry
    // compatible with it.
    allVersions.addAll(vers);

    //finally return a new OS with all the versions
    return new OperatingSystem(os.getId(),os.getPlatform(),allVersions);
  }

  public static String getProgressMessage(ActionSequence action) {
    return getProgressMessage(action,DEFAULT_MSG);
  }

  public static String getProgressMessage(ActionSequence action,int messageType) {
    if(action == null)
      return "";
    String msg = "";
    Sequence seq = action.getCurrentSequence();
    String rawAction = action.getName();
    String actionKey = getActionFromString(rawAction);
    // The step key is "<type>_<stage>". Canceled, completed and unsupported-OS messages replace it
    // with fixed keys. A failed message keeps the stage key but uses the fail format. The current
    // sequence must be non-null.
    String sequenceKey = seq.getType()+"_"+seq.getStageName();
    if(messageType == CANCELED_MSG)
      sequenceKey = "DefaultSequence_Canceled";
    else if(messageType == COMPLETED_MSG)
      sequenceKey = "DefaultSequence_Finished";
    else if(messageType == UNSUPPORTED_OS)
      sequenceKey = "DefaultSequence_UnsupportedOS";

    try {
      String actMsg = null;
      try {
        // The action text is looked up by the full name first, then by the part after the colon.
        // Failing both, that part is shown as it is.
        actMsg = res.getString(rawAction);
      }
      catch(MissingResourceException mre1) {
      }
      if(actMsg == null) {
        try {
          actMsg = res.getString(actionKey);
        }
        catch(MissingResourceException mre1) {
        }
      }
      if(actMsg == null)
        actMsg = actionKey;
      String stepMsg = res.getString(sequenceKey);
      String formatKey = (messageType == FAILED_MSG)?"progress_msg_format_fail":"progress_msg_format";
      msg = MessageFormat.format(res.getString(formatKey),actMsg,stepMsg);
    } catch(MissingResourceException mre) {
      getLog().minor("DeployClientFactory::getProgressMessage: got invalid key for resource."
          +mre.getMessage());
    }
    return msg;
  }

  /**
   * This method returns the UI mode of the ActionSequence who's string representation
   * is passed in.  An empty string is returned if the parameter is invalid or contains
   * no mode.
   * @param action is the String representntion of the ActionSequence
   * @return the uiMode for the action or "" if it was not found or invalid
   */
  public static String getUIModeFromString(String action) {
    // The mode is the text before the first colon. For example, "install:Deploy" gives "install".
    // Input with no colon gives "".
    if(action == null || action.length() == 0 || action.indexOf(":") == -1)
      return "";
    return new String(action.substring(0,action.indexOf(":")));
  }

  public static String getActionFromString(String action) {
    if(action == null || action.length() == 0)
      return "";
    // The action is the text after the first colon. For example, "install:Deploy" gives "Deploy".
    // Input with no colon is returned whole.
    if(action.indexOf(":") == -1)
      return action;
    return new String(action.substring(action.indexOf(":")+1,action.length()));
  }

  //if toDump is true this will dump the set contents to the logger
  public static void _dumpPackages(String type,Set packages) {
    // Logging happens only when the config enables package dumps. Nested sets recurse with their
    // id added to the label.
    boolean toDump = getConfig().getDumpPackages();
    if(!toDump)
      return;
    getLog().always(" ===> Set for "+type+" has: "+packages.size());
    Iterator it = packages.iterator();
    while(it.hasNext()) {
      Object obj = it.next();
      if(obj instanceof InstallPackage) {
        InstallPackage pkg = (InstallPackage) obj;
        getLog().always("  ==> "+pkg.getId()+" ["+pkg.getVersion()+"]");
      }
      else if(obj instanceof PackageSet) {
        PackageSet pkg = (PackageSet) obj;
        getLog().always("  == ==> PackageSet!!");
        _dumpPackages(type+" PackageSet"+pkg.getId(),pkg.getPackages());
      } else
        getLog().always("_dumpPacakges got something besides a package: "+obj.getClass());
    }
  }

  private static class OSData {
    private HashSet osSet;
    private String osType;
    public OSData(PropertyDB osDB) {
      osSet = parseOSDB(osDB);
    }
    public Set getVersions(OperatingSystem os) {
      OperatingSystemComparator osComp = new OperatingSystemComparator(os);
      HashSet versions = new HashSet();
      OperatingSystem osToTest;
      Iterator it = osSet.iterator();
      while(it.hasNext()) {
        osToTest = (OperatingSystem) it.next();
        // Only entries compatible with the requested OS contribute versions.
        if(osComp.isCompatible(osToTest)) { //check if this is our desired os
          versions.add(osToTest.getVersion());
        }
      }
      return versions;
    }
    private HashSet parseOSDB(PropertyDB osDB) {
      HashSet oses = new HashSet();
      Vector names = osDB.getNames(null);
      if(names == null)
        return oses;
      // The "default" entry names no real OS, so it is kept out of the parsed set.
      names.remove(DEFAULT);
      Iterator it = names.iterator();
      String nameKey;
      StringTokenizer tokens;
      String platform = "ANY";
      String osId = "";
      Version ver = Version.ANY_VERSION;
      String verString;
      while(it.hasNext()) {
        osId = "";
        ver = Version.ANY_VERSION;
        platform = "ANY";
        nameKey = (String)it.next();
        // StringTokenizer splits on each ':' character and skips empty tokens, so "::" works as a
        // single break. For example, "Linux::2.4.9::SMP" gives id Linux, version 2.4.9 and
        // platform SMP. A missing version or platform stays ANY, and tokens past the third are
        // ignored.
        tokens = new StringTokenizer(nameKey,DETAIL_DELIM);
        if(tokens.hasMoreTokens())
          osId = tokens.nextToken();
        if(tokens.hasMoreTokens()) {
          verString = tokens.nextToken();
          ver = CommonParser.parseVersion(verString);
        }
        if(tokens.hasMoreTokens()) {
          platform = tokens.nextToken();
        }
        oses.add(new OperatingSystem(osId,platform,ver));
      }
      return oses;
    }
    private static final String LINUX = "Linux";
    private static final String DEFAULT = "default";
    private static final String DETAIL_DELIM = "::";
    private static final String SMP = "SMP";
  }
}
