/*
 * Holds deploy-server settings taken from a PropertyDB and from files relative to the working
 * directory: package id patterns, the legacy agent version, per-category timeouts, discovery
 * module files, per-OS default package lists stored as XML, and a shared list of authorized
 * clients. The constructor compiles the patterns and parses the version once, so the OS-taking
 * getters return the same values for every OS. The client list is a text file with one IP address
 * or host name per line; add and remove read the file, edit the list in memory and rewrite it, all
 * under a lock on one static File. Default package reads and writes are synchronized on the
 * instance because one SAX parser and its handler are reused.
 */
package com.hp.sanmgr.cs.deploy.server;

import com.hp.jcore.util.DBParseException;
import com.hp.jcore.util.PropertyDB;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.deploy.common.xml.DeployXMLReader;
import com.hp.sanmgr.cs.deploy.common.xml.DeployXMLWriter;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/* Deploy server configuration: authorized clients, default packages and timeouts */
public class ServerConfiguration {

  /**
   * Section of the agent config file whose entries map names to discovery module file paths, read
   * by getDiscoveryModules.
   */
  public static final String DISCOVERY_MODULES = "DISCOVERY_MODULES";

  /* These constants define a naming standard for the config files */
  public static final String AGENT_CONFIG_FILE = "AGENT_CONFIG_FILE";
  /**
   * Relative path, resolved against the process working directory.
   */
  public static final String AGENT_CONFIG_FILE_DEFAULT =
    "./config/deploy/agent.cfg";

  public static final String LEGACY_AGENT = "LEGACY_AGENT";
  public static final String LEGACY_VERSION = "VERSION";
  public static final String LEGACY_VERSION_DEFAULT = "3.1";
  public static final String LEGACY_ID = "ID";
  // Matches ids starting with HPOVSAM followed by a character other
  // than J and then a character other than R.
  // Please note that this will also catch HPOVSAMHA agents.
  public static final String LEGACY_ID_DEFAULT = "HPOVSAM[^J][^R].*";

  public static final String FRAMEWORK = "AGENT_FRAMEWORK";
  public static final String FRAMEWORK_ID = "ID";
  // Looks for HPOVSAMJR and HPOVSAMHA.
  public static final String FRAMEWORK_ID_DEFAULT = "(HPOVSAMJR|HPOVSAMHA)";

  public static final String EXCLUDE_PKG = "EXCLUDE_PACKAGES";
  public static final String EXCLUDE_PKG_ID = "ID";
  public static final String EXCLUDE_PKG_ID_DEFAULT = "";

  public static final String INCLUDE_PKG = "INCLUDE_PACKAGES";
  public static final String INCLUDE_PKG_ID = "ID";
  public static final String INCLUDE_PKG_ID_DEFAULT = ".*";

  public static final String TOOL = "TOOLS";
  public static final String TIMEOUT = "TIMEOUT";
  public static final String HANDLER = "HANDLERS";
  public static final String EXTENSION = ".cfg";
  public static final String PKG_DEFAULT = "package_defaults";

  /**
   * Resolves to ./config/authorizedClients.dat. Being static, this object is also the lock shared
   * by every instance; add and remove call getAuthorizedClients and updateAuthorizedClients while
   * already holding it, which works because Java monitors are reentrant.
   */
  private static final File AUTHORIZED_CLIENTS_FILE =
    new File((new StringBuffer()).append(".").append(File.separator).
	     append("config").append(File.separator).
	     append("authorizedClients.dat").toString());
  private EventService eventService;
  private LoggingService loggingService;
  private PropertyDB serverConfig;
  private File packageDefaults;
  /**
   * One parser instance with xmlReader as its content handler; both hold state between parse and
   * clear, so the methods that use them are synchronized.
   */
  private XMLReader parser;
  private DeployXMLReader xmlReader;
  private File agentConfigFile;
  private Version legacyAgentVersion;
  private Pattern legacyAgentIdPattern;
  private Pattern agentFrameworkIdPattern;
  private Pattern excludePackagePattern;
  private Pattern includePackagePattern;

  /* Sets up the XML parser and reads the agent config file name, package id
     patterns and legacy agent version from the given configuration.
     Throws IllegalArgumentException if the parser or version is invalid. */
  public ServerConfiguration(EventService anEventService,
			     LoggingService aLoggingService,
			     File defaultPackageDir, String xmlParserClass,
			     PropertyDB config) {
    serverConfig = config;
    eventService = anEventService;
    loggingService = aLoggingService;
    packageDefaults = defaultPackageDir;
    // Created before the parser so it can be registered as the parser's content handler.
    xmlReader = new DeployXMLReader(loggingService);
    try {
      parser = XMLReaderFactory.createXMLReader(xmlParserClass);
      parser.setContentHandler(xmlReader);
    }
    catch (SAXException exception) {
      loggingService.log(3,
			 (new StringBuffer()).
			 append("Failed to create XML parser for server ").
			 append("configuration utility. Parser class was ").
			 append("'").append(xmlParserClass).append("'.").
                         toString());
      loggingService.log(5, "Related exception:",
			 exception);
      // A bad parser class aborts construction, so no instance ever exists without a working
      // parser.
      throw new IllegalArgumentException("Invalid XML parser");
    }

    // A null section reads a top-level key; each lookup here passes the matching *_DEFAULT
    // constant as the fallback.
    String agentConfigFilename =
      config.getString(null, AGENT_CONFIG_FILE, AGENT_CONFIG_FILE_DEFAULT);
    agentConfigFile = new File(agentConfigFilename);

    String legacyAgentIdPatternString =
      config.getString(LEGACY_AGENT, LEGACY_ID, LEGACY_ID_DEFAULT);
    // Pattern.compile throws the unchecked PatternSyntaxException for a malformed configured
    // pattern; it is not caught here and escapes the constructor.
    legacyAgentIdPattern = Pattern.compile(legacyAgentIdPatternString);
    String frameworkIdPatternString =
      config.getString(FRAMEWORK, FRAMEWORK_ID, FRAMEWORK_ID_DEFAULT);
    agentFrameworkIdPattern = Pattern.compile(frameworkIdPatternString);
    String excludePackagePatternString =
      config.getString(EXCLUDE_PKG, EXCLUDE_PKG_ID, EXCLUDE_PKG_ID_DEFAULT);
    excludePackagePattern = Pattern.compile(excludePackagePatternString);
    String includePackagePatternString =
      config.getString(INCLUDE_PKG, INCLUDE_PKG_ID, INCLUDE_PKG_ID_DEFAULT);
    includePackagePattern = Pattern.compile(includePackagePatternString);

    String legacyAgentVersionString =
      config.getString(LEGACY_AGENT, LEGACY_VERSION, LEGACY_VERSION_DEFAULT);
    try {
      // The version is parsed once here; a NumberFormatException becomes an
      // IllegalArgumentException, like the parser failure above.
      legacyAgentVersion = CommonParser.parseVersion(legacyAgentVersionString);
    }
    catch (NumberFormatException exception) {
      loggingService.log(3,
			 (new StringBuffer()).
			 append("Failed to parse legacy agent version ").
			 append("string '").append(legacyAgentVersionString).
			 append("'.").toString());
      loggingService.log(5, "Related exception:",
			 exception);
      throw new IllegalArgumentException("Invalid legacy agent version.");
    }

    loggingService.log(7,
		       (new StringBuffer()).
		       append("Agent framework package id pattern '").
		       append(frameworkIdPatternString).append("'.").
		       toString());
    loggingService.log(7,
		       (new StringBuffer()).
		       append("Legacy agent package id pattern '").
		       append(legacyAgentIdPatternString).append("'.").
		       toString());
    loggingService.log(7,
		       (new StringBuffer()).
		       append("Legacy agent version '").
		       append(legacyAgentVersion).append("'.").toString());
  }

  /**
   * The OS argument is ignored; the pattern compiled in the constructor is returned for every OS.
   */
  public Pattern getAgentFrameworkIdPattern(OperatingSystem os) {
    return agentFrameworkIdPattern;
  }

  public Pattern getExcludePackagePattern(OperatingSystem os) {
    return excludePackagePattern;
  }

  public Pattern getIncludePackagePattern(OperatingSystem os) {
    return includePackagePattern;
  }

  /**
   * Reads the current list from disk, appends each given SystemId that isSameSystem does not match
   * against the list, then rewrites the whole file. Returns true only if both read and write
   * succeed; a missing file makes getAuthorizedClients throw FileNotFoundException, so this
   * returns false rather than creating the file. A non-SystemId element throws ClassCastException,
   * which is not caught.
   */
  public boolean addAuthorizedClient(Collection systems) {
    boolean success = false;

    synchronized(AUTHORIZED_CLIENTS_FILE) {
      try {
	List authorizedClients = getAuthorizedClients();
	Iterator iteration = systems.iterator();
	while (iteration.hasNext()) {
	  SystemId system = (SystemId) iteration.next();
	  Iterator aClients = authorizedClients.iterator();
	  boolean present = false;
	  while (aClients.hasNext()) {
	    SystemId aSystem = (SystemId) aClients.next();
	    // Because newly added systems join authorizedClients, a duplicate later in the same input
	    // collection is found here and not added twice.
	    if (isSameSystem(system, aSystem)) {
	      present = true;
	    }
	  }
	  if (!present) {
	    authorizedClients.add(system);
	  }
	}
	updateAuthorizedClients(authorizedClients);
	success = true;
      }
      catch (IOException exception) {
	loggingService.log(1,
			   (new StringBuffer()).
			   append("Failed add systems '").append(systems).
			   append("' to authorized client list due to an ").
			   append("I/O error.").toString());
	loggingService.log(3, "Related exception:",
			   exception);
      }
    }
    return success;
  }

  /**
   * Tries files for progressively less specific versions: the OS's own version, then (major,
   * minor, patch, -1), (major, minor, -1, -1), (major, -1, -1, -1) and finally
   * Version.ANY_VERSION. For major 11, minor 0, patch 2 it stops at the first of these five files
   * that exists. The last candidate is returned even if it does not exist, so callers must check
   * exists().
   */
  private File findDefaultPackageFile(OperatingSystem os) {
    File file = getDefaultPackageFile(os);
    Version osVersion = os.getVersion();

    if ( ! file.exists()) {
      Version tmpVersion =
	new Version(osVersion.getMajor(), osVersion.getMinor(),
		    osVersion.getPatch(), -1);
      file = getDefaultPackageFile(os, tmpVersion);

      if ( ! file.exists()) {
	tmpVersion = new Version(osVersion.getMajor(), osVersion.getMinor(),
				 -1, -1);
	file = getDefaultPackageFile(os, tmpVersion);

	if ( ! file.exists()) {
	  tmpVersion = new Version(osVersion.getMajor(), -1, -1, -1);
	  file = getDefaultPackageFile(os, tmpVersion);

	  if ( ! file.exists()) {
	    file = getDefaultPackageFile(os, Version.ANY_VERSION);
	  }
	}
      }
    }
    return file;
  }

  /**
   * Returns a new LinkedList on every call, which add and remove then modify freely. Each line is
   * parsed as an IP address; if CommonParser throws NumberFormatException the line is kept as a
   * host name instead. A missing file throws FileNotFoundException before the try block, so there
   * is no reader to close.
   */
  public List getAuthorizedClients() throws IOException {
    List authorizedClients;

    synchronized(AUTHORIZED_CLIENTS_FILE) {
      authorizedClients = new LinkedList();
      FileInputStream fileStream = new FileInputStream(AUTHORIZED_CLIENTS_FILE);
      InputStreamReader streamReader = new InputStreamReader(fileStream);
      BufferedReader reader = new BufferedReader(streamReader);
      try {
      String client = reader.readLine();

      while (client != null) {
	SystemId system = null;
	try {
	  byte[] ipAddress = CommonParser.parseIpAddress(client);
	  system = new SystemId(ipAddress);
	}
	catch (NumberFormatException exception) {
	  system = new SystemId(client);
	}
	authorizedClients.add(system);
	client = reader.readLine();
      }
      }
      finally {
	// Closing the BufferedReader also closes the wrapped InputStreamReader and FileInputStream.
	reader.close();
      }
    }
    return authorizedClients;
  }

  /**
   * Reads the OS-specific file found by findDefaultPackageFile, or package_defaults.cfg if none
   * exists, and copies the parser's result into a fresh set. If no file exists, or parsing fails,
   * the set is returned empty because addAll runs only after a successful parse. Failures are
   * logged, not thrown.
   */
  public synchronized Set getDefaultPackages(OperatingSystem os) {
    Set allPackages = new HashSet();
    try {
      File file = findDefaultPackageFile(os);

      if ( ! file.exists()) {
	file = getDefaultPackageFile();
      }
      if (file.exists()) {
	FileReader fileReader = new FileReader(file);
	try {
	  InputSource source = new InputSource(fileReader);
	  parser.parse(source);
	  allPackages.addAll(xmlReader.getParsedResult());
	}
	finally {
	  fileReader.close();
	}
      }
    }
    catch (SAXException exception) {
      loggingService.log(3,
			 (new StringBuffer()).
			 append("An I/O error occured while attempting to ").
			 append("read default install packages for '").
			 append(os.getId()).append("'.").toString());
      loggingService.log(5, "Related exception:",
			 exception);
    }
    catch (IOException exception) {
      loggingService.log(3,
			 (new StringBuffer()).
			 append("An I/O error occured while attempting to ").
			 append("read default install packages for '").
			 append(os.getId()).append("'.").toString());
      loggingService.log(5, "Related exception:",
			 exception);
    }
    finally {
      // Runs on every path, including no file found, so the next call does not see packages from
      // this one.
      xmlReader.clear();
    }
    return allPackages;
  }

  /**
   * Builds "<id>#<platform>#<version>.cfg" in the default package directory from the Version's
   * string form; the two-argument form below substitutes the given version.
   */
  private File getDefaultPackageFile(OperatingSystem os){
    String filename = ((new StringBuffer()).
		       append(os.getId()).append("#").
		       append(os.getPlatform()).append("#").
		       append(os.getVersion()).append(EXTENSION).
		       toString());
    return new File(packageDefaults, filename);
  }

  private File getDefaultPackageFile(OperatingSystem os, Version osVersion){
    String filename = ((new StringBuffer()).
		       append(os.getId()).append("#").
		       append(os.getPlatform()).append("#").
		       append(osVersion).append(EXTENSION).
		       toString());
    return new File(packageDefaults, filename);
  }

  private File getDefaultPackageFile(){
    String filename = (new StringBuffer()).
                       append(PKG_DEFAULT).append(EXTENSION).
                       toString();
    return new File(packageDefaults, filename);
  }

  /**
   * Looks up the category's sub-database, then key type in its TIMEOUT section. A missing category
   * or missing key both throw IllegalArgumentException; the string check makes absence an
   * exception instead of the -1 fallback passed to getLong.
   */
  public synchronized long getTimeout(String category, String type)
    throws IllegalArgumentException {
    PropertyDB categoryConfig = serverConfig.getSubkeyDB(category);

    if (categoryConfig == null) {
      throw new IllegalArgumentException("No such configuration");
    }
    if (categoryConfig.getString(TIMEOUT, type) == null) {
      throw new IllegalArgumentException("No such configuration");
    }
    return categoryConfig.getLong(TIMEOUT, type, -1L);
  }

  /**
   * Re-reads the agent config file on every call. For each entry in the DISCOVERY_MODULES section,
   * loads the named file as a PropertyDB; a module that fails is logged and skipped while the rest
   * load. If the agent config itself cannot be read, an empty map is returned.
   */
  public Map getDiscoveryModules() {
    Map discoveryModules = new HashMap();

    try {
      PropertyDB agentConfig = new PropertyDB(agentConfigFile);
      List dmcFiles = agentConfig.getNames(DISCOVERY_MODULES);
      Iterator iteration = dmcFiles.iterator();

      while (iteration.hasNext()) {
        String name = (String) iteration.next();
        String dmcFile = agentConfig.getString(DISCOVERY_MODULES, name);

        try {
	  File file = new File(dmcFile);
	  PropertyDB dmcPropertyDb = new PropertyDB(file);
	  // Keyed by the file path, not the entry name, so two names pointing at the same path leave
	  // one map entry.
	  discoveryModules.put(dmcFile, dmcPropertyDb);
        }
        catch (DBParseException exception) {
	  loggingService.log(3,
			     (new StringBuffer()).
			     append("Discovery module file '").
			     append(dmcFile).append("' has an invalid ").
			     append("format.").toString());
	  loggingService.log(5, "Related exception:",
			     exception);
        }
        catch (FileNotFoundException exception) {
	  loggingService.log(3,
			     (new StringBuffer()).
			     append("Discovey module file '").
			     append(dmcFile).
			     append("' can not be found.").toString());
	  loggingService.log(5, "Related exception:",
			     exception);
        }
        catch (IOException exception) {
	  loggingService.log(3,
			     (new StringBuffer()).
			     append("Discovey module file '").
			     append(dmcFile).
			     append("' can not be read due to ").
			     append("an I/O error.").toString());
	  loggingService.log(3, "Related exception:",
			     exception);
        }
      }
    }
    catch (DBParseException exception) {
      loggingService.log(3,
			 (new StringBuffer()).
			 append("Agent configuration file '").
			 append(agentConfigFile).
			 append("' has an invalid format.").toString());
      loggingService.log(5, "Related exception:",
			 exception);
    }
    catch (FileNotFoundException exception) {
      loggingService.log(3,
			 (new StringBuffer()).
			 append("Agent configuration file  '").
			 append(agentConfigFile).
			 append("' can not be found.").toString());
      loggingService.log(5, "Related exception:",
			 exception);
    }
    catch (IOException exception) {
      loggingService.log(3,
			 (new StringBuffer()).
			 append("Agent configuration file '").
			 append(agentConfigFile).
			 append("' can not be read due to ").
			 append("an I/O error.").toString());
      loggingService.log(3, "Related exception:",
			 exception);
    }
    return discoveryModules;
  }

  /**
   * The OS argument is ignored here too.
   */
  public Pattern getLegacyAgentIdPattern(OperatingSystem os) {
    return legacyAgentIdPattern;
  }

  public Version getLegacyAgentVersion(OperatingSystem os) {
    return legacyAgentVersion;
  }

  /* This method is used to compare two systems and verify that
     they are the same system.
     @param systemOne a System
     @param systemTwo a System
     @return a boolean the two systems represent the same system. */
  private boolean isSameSystem(SystemId systemOne, SystemId systemTwo) {
    /* IP addresses are compared first, then host names. */
    if (systemOne.isIpAddressSet() && systemTwo.isIpAddressSet() &&
	systemOne.equals(systemTwo)) {
      // IP equality is delegated to SystemId.equals. If the IP check fails, host names are still
      // compared, so two systems with different addresses but equal host names count as the same.
      // A system with only an IP never matches one with only a host name.
      return true;
    }
    if (systemOne.isHostNameSet() && systemTwo.isHostNameSet() &&
	systemOne.getHostName().equals(systemTwo.getHostName())) {
      return true;
    }
    return false;
  }

  /**
   * Removes every stored entry that isSameSystem matches with any given system, then rewrites the
   * file even if nothing was removed. Returns false if reading or writing throws IOException.
   */
  public boolean removeAuthorizedClient(Collection systems) {
    boolean success = false;

    synchronized(AUTHORIZED_CLIENTS_FILE) {
      try {
	List authorizedClients = getAuthorizedClients();
	Iterator iteration = systems.iterator();
	while (iteration.hasNext()) {
	  SystemId system = (SystemId) iteration.next();
	  Iterator aClients = authorizedClients.iterator();
	  while (aClients.hasNext()) {
	    SystemId aSystem = (SystemId) aClients.next();
	    if (isSameSystem(system,aSystem)) {
	      // Iterator.remove avoids the ConcurrentModificationException that removing through the
	      // list would cause mid-iteration.
	      aClients.remove();
	    }
	  }
	}
	updateAuthorizedClients(authorizedClients);
	success = true;
      }
      catch (IOException exception) {
	loggingService.log(1,
			   (new StringBuffer()).
			   append("Failed add systems '").append(systems).
			   append("' to authorized client list due to an ").
			   append("I/O error.").toString());
	loggingService.log(3, "Related exception:",
			   exception);
      }
    }
    return success;
  }

  public synchronized boolean setDefaultPackages(OperatingSystem os,
						 Set allPackages) {
    // Every element is checked before the file is opened, so a bad element returns false without
    // truncating the existing file.
    Iterator iteration = allPackages.iterator();

    while (iteration.hasNext()) {
      if (! (iteration.next() instanceof InstallPackage)) {
	loggingService.log(3,
			   (new StringBuffer()).
			   append("While attempting to save  default install ").
			   append("packages for '").append(os.getId()).
			   append("' recieved invalid package.").toString());
	return false;
      }
    }
    try {
      iteration = allPackages.iterator();
     // Always writes the exact-version file, which findDefaultPackageFile tries first, so later
     // reads for this OS find it.
     File file = getDefaultPackageFile(os);
      // FileWriter creates or truncates the file; if it throws, no writer exists and the
      // IOException goes to the catch below.
      DeployXMLWriter writer = new DeployXMLWriter(new FileWriter(file));
      try {
	// Entries are wrapped in one defaultpackages element; an empty set writes just the open and
	// close tags.
	writer.write("<defaultpackages>\n");
	while (iteration.hasNext()) {
	  InstallPackage aPackage = (InstallPackage)iteration.next();
	  writer.writeInstallPackage(aPackage);
	}
	writer.write("</defaultpackages>\n");
      }
      finally {
	writer.close();
      }
      return true;
    }
    catch (IOException exception) {
      loggingService.log(3,
			 (new StringBuffer()).
			 append("An I/O error occured while attempting to ").
			 append("save default install packages for '").
			 append(os.getId()).append("'.").toString());
      loggingService.log(5, "Related exception:",
			 exception);
    }
    return false;
  }

  /**
   * Turns getTimeout's IllegalArgumentException into false, so true means both the category and
   * the key exist.
   */
  public boolean isTimeoutDefined(String category, String handlerType) {
    try {
      getTimeout(category, handlerType);
      return true;
    }
    catch (IllegalArgumentException exception) {
      return false;
    }
  }

  public synchronized boolean setTimeout(String category, String type,
					 long timeout) {
    // Creates the category on first use so getSubkeyDB below does not return null, which
    // getTimeout treats as missing configuration.
    if ( ! serverConfig.existsKey(category)) {
      serverConfig.addSubkey(category);
    }
    PropertyDB categoryConfig = serverConfig.getSubkeyDB(category);
    categoryConfig.setLong(TIMEOUT, type, timeout);
    try {
      // The category database is passed back to its parent before store(true) persists the whole
      // server configuration; an IOException is logged and reported as false.
      serverConfig.addSubkey(categoryConfig);
      serverConfig.store(true);
      return true;
    }
    catch (IOException exception) {
      loggingService.log(3,
			 "An I/O error occured while attempting to save deploy " +
			 "server configuration information.");
      loggingService.log(5, "Related exception:",
			 exception);
    }
    return false;
  }

  /**
   * Truncates the file and writes one line per SystemId: the IP address form when set, otherwise
   * the host name, which is what getAuthorizedClients parses back. An empty collection leaves an
   * empty file. Takes the same static lock as the readers, so it is also safe to call directly.
   */
  public void updateAuthorizedClients(Collection authorizedClients)
    throws IOException {
    synchronized(AUTHORIZED_CLIENTS_FILE) {
      FileOutputStream fileStream =
	new FileOutputStream(AUTHORIZED_CLIENTS_FILE);
      OutputStreamWriter streamWriter = new OutputStreamWriter(fileStream);
      BufferedWriter writer = new BufferedWriter(streamWriter);
      try {
      Iterator iteration = authorizedClients.iterator();
      while (iteration.hasNext()) {
	SystemId system = (SystemId) iteration.next();
	if (system.isIpAddressSet()) {
	  writer.write(system.getIpAddressName());
	  writer.newLine();
	}
	else {
	  writer.write(system.getHostName());
	  writer.newLine();
	}
      }
      }
      finally {
	writer.close();
      }
    }
  }
}
