/*
 * Turns a deploy XML document into domain objects as a SAX handler. Five leaf tags (login,
 * parameters, systemid, sequence, version) are built from their attributes as soon as their start
 * tag arrives. Eleven container tags are pushed onto a stack as Element records. Each Element
 * collects its parsed children by tag name until its end tag pops it, and the children and saved
 * attributes are then turned into one object. Each built object is attached to the container now
 * on top of the stack, or to the top-level list if none is open. Character data is buffered only
 * while a container is open, and only a warning description uses it. Results can be read only
 * after endDocument, and clear resets the reader for another document.
 */
package com.hp.sanmgr.cs.deploy.common.xml;

import com.hp.sanmgr.cs.deploy.common.ActionResult;
import com.hp.sanmgr.cs.deploy.common.DeployAction;
import com.hp.sanmgr.cs.deploy.common.DeployPackage;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;
import com.hp.sanmgr.cs.deploy.common.Login;
import com.hp.sanmgr.cs.deploy.common.OperatingSystem;
import com.hp.sanmgr.cs.deploy.common.PackageDependency;
import com.hp.sanmgr.cs.deploy.common.PackageSet;
import com.hp.sanmgr.cs.deploy.common.Parameters;
import com.hp.sanmgr.cs.deploy.common.Record;
import com.hp.sanmgr.cs.deploy.common.SystemEnvironment;
import com.hp.sanmgr.cs.deploy.common.SystemId;
import com.hp.sanmgr.cs.deploy.common.Update;
import com.hp.sanmgr.cs.deploy.common.Version;
import com.hp.sanmgr.cs.deploy.common.Warning;
import com.hp.sanmgr.cs.deploy.common.util.CommonParser;
import com.hp.sanmgr.cs.harvester.handlers.MutableSequence;
import com.hp.sanmgr.cs.harvester.handlers.Sequence;
import com.hp.sanmgr.cs.harvester.services.LoggingService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * State is kept in fields across SAX callbacks, so one instance parses one document at a time and
 * must be cleared before it is reused.
 */
public class DeployXMLReader extends DefaultHandler {

	// The Element names use in the stack elements map
	private static final String NAME 	= "ELEM-NAME";
	/**
	 * Keys under which an Element stores its tag name and its attributes; every other key in that
	 * map is a child tag name, so these two must never equal a tag name.
	 */
	private static final String ATTRIBUTES	= "ELEM-ATT";

	// The handle to the logging service
	private LoggingService loggingService;

	/**
	 * Set on the start of any container and reset on the end of any container, so text is captured
	 * from the latest container start up to the next container end.
	 */
	private boolean enableBuffer;
	/**
	 * Holds the captured character data; it is emptied at every container end but not at container
	 * starts, so a nested container's text follows any text of its parent already captured.
	 */
	private StringBuffer buffer;

	/** The stack used to manage elements. */
	private Stack elementStack;

	/** The list of the top-level elements. */
	private List elements;

	/**
	 * Parses the start and stop times of action results; SimpleDateFormat keeps internal state,
	 * which is another reason an instance must not be shared between concurrent parses.
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * Becomes true only in endDocument and gates getParsedResult.
	 */
	private boolean completed;

	
	/**
	 * Creates a reader with empty state, ready for its first parse.
	 */
	public DeployXMLReader(LoggingService aLoggingService) {
		loggingService = aLoggingService;
		completed = false;
		buffer = new StringBuffer();
		elementStack = new Stack();
		elements = new LinkedList();
		enableBuffer = false;
		// Locale.US fixes how names in the pattern are parsed, whatever the default locale of the
		// host.
		dateFormat = new SimpleDateFormat(DeployXMLTags.DATE_FORMAT, Locale.US);

	}

	/**
	 * Attaches a built object to its parent. With no open container the object is top-level;
	 * otherwise it is appended to the innermost open container's list for that tag name. Leaf tags
	 * are never pushed, so a leaf nested inside another leaf still lands in the nearest open
	 * container.
	 */
	private void addParsedElement(String name, Object element) {
		if (elementStack.empty()) {
		    elements.add(element);
		} else {
		    Element dataElement = (Element) elementStack.peek();
		    dataElement.add(name, element);
		}
    }

	/**
	 * The Element copies the attributes so they are still readable when the end tag is handled.
	 */
	private void addStackElement(String name, Attributes attributes) {
		 elementStack.push(new Element(name, attributes));
    }





	/**
	 * Resets every piece of parse state so the same reader can handle a new document; results
	 * already returned by getParsedResult are separate copies and are unaffected.
	 */
	public void clear() {
		completed = false;
		enableBuffer = false;
		buffer.setLength(0);
		elementStack.clear();
		elements.clear();
    }


	/**
	 * Only after this callback does getParsedResult return data instead of throwing.
	 */
	public void endDocument() throws SAXException {
		// Signal that the parsing of the document is complete.
		completed = true;
    }

	//------------------------------------------------------------------
	// Checks elements defined in DTD that do not reside within the scope
	// of a sequence
	//------------------------------------------------------------------
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	 	// We only look for the elements pushed onto the stack
        if (localName.equals(DeployXMLTags.SYSTEM_ENVIRONMENT) ||
			localName.equals(DeployXMLTags.WARNING) ||
			localName.equals(DeployXMLTags.WARNING_DESCRIPTION) ||
			localName.equals(DeployXMLTags.DEPLOY_ACTION) ||
			localName.equals(DeployXMLTags.ACTION_RESULT) ||
			localName.equals(DeployXMLTags.PACKAGE) ||
			localName.equals(DeployXMLTags.OPERATING_SYSTEM) ||
			localName.equals(DeployXMLTags.INSTALLATION) ||
			localName.equals(DeployXMLTags.INSTALLATION_RECORD) ||
			localName.equals(DeployXMLTags.PACKAGE_DEPENDENCY) ||
			localName.equals(DeployXMLTags.PACKAGE_SET)) {

			// Get the current stack element
			Element element = popElementStack();

			// Build the element object based on the start tag
			Object parsedObject = null;

			// The Element just popped holds this container's saved attributes and every child
			// built since its start tag. Each branch below picks the children it needs and passes
			// them to the matching parse method, which throws SAXException if a required part is
			// missing.
			if (localName.equals(DeployXMLTags.SYSTEM_ENVIRONMENT)) {
				parsedObject = parseSystemEnvironment(
					element.getAttributes(),
					element.getSystemId(),
					element.getLogin(),
					element.getOS(), 
					element.getSet(DeployXMLTags.PACKAGE),
					element.getParam());
			} else if (localName.equals(DeployXMLTags.WARNING)) {
				// Only the first description child is used; with none, desc is null and
				// parseWarning rejects the warning.
				String desc = (String) element.getMember(DeployXMLTags.WARNING_DESCRIPTION, 0);
				parsedObject = parseWarning(element.getAttributes(), desc, element.getParam());
			} else if (localName.equals(DeployXMLTags.WARNING_DESCRIPTION)) {
				// A description is itself a container whose value is its trimmed text; that String
				// is then stored in the enclosing warning under the description tag.
				parsedObject = buffer.toString().trim();
			} else if (localName.equals(DeployXMLTags.DEPLOY_ACTION)) {
				// The sequence list is the Element's own member list and is null when the action
				// has no sequence child, which parseDeployAction rejects.
				parsedObject = parseDeployAction(element.getAttributes(), element.getSystemId(),
												 element.getMembers(DeployXMLTags.SEQUENCE));
			} else if (localName.equals(DeployXMLTags.ACTION_RESULT)) {
				// The warnings list is null when the result has no warning children; it is passed
				// through as is.
				parsedObject = parseActionResult(element.getAttributes(), element.getDeployAction(),
												 element.getMembers(DeployXMLTags.WARNING));
			} else if (localName.equals(DeployXMLTags.PACKAGE)) {
				// A package may hold several parameters children, told apart by attribute value:
				// name="install", name="remove" or name="upgrade" select the option sets, and
				// parameters="portion" selects the portion sizes. For example, a child with
				// name="remove" becomes removalOptions.
				parsedObject = parsePackage(element.getAttributes(), element.getOS(), element.getVersion(),
											element.getParam(DeployXMLTags.OPTION_TYPE, DeployXMLTags.OPTION_INSTALL),
											element.getParam(DeployXMLTags.OPTION_TYPE, DeployXMLTags.OPTION_REMOVE),
											element.getParam(DeployXMLTags.OPTION_TYPE, DeployXMLTags.OPTION_UPGRADE),
											element.getParam(DeployXMLTags.PARAMETERS, DeployXMLTags.PACKAGE_PORTION),
											element.getSet(DeployXMLTags.PACKAGE_DEPENDENCY));
			} else if (localName.equals(DeployXMLTags.OPERATING_SYSTEM)) {
				// Versions go into a set, so versions that are equal under Version's equality
				// collapse into one.
				parsedObject = parseOperatingSystem(element.getAttributes(), element.getSet(DeployXMLTags.VERSION));
			} else if (localName.equals(DeployXMLTags.INSTALLATION)) {
				// Packages keep document order as a list; only the first parameters child is used.
				parsedObject = parseInstallation(element.getAttributes(), 
													element.getMembers(DeployXMLTags.PACKAGE),
													element.getParam());
			} else if (localName.equals(DeployXMLTags.INSTALLATION_RECORD)) {
				// The installation is optional here; the action result is required by
				// parseInstallationRecord.
				parsedObject = parseInstallationRecord(element.getAttributes(), element.getInstallation(),
														element.getResult());
			} else if (localName.equals(DeployXMLTags.PACKAGE_DEPENDENCY)) {
				// Only the first version child is used as the dependency's version.
				parsedObject = parsePackageDependency(element.getAttributes(), element.getVersion());
			} else if (localName.equals(DeployXMLTags.PACKAGE_SET)) {
				// getSet returns null when there is no package child, which parsePackageSet
				// rejects, so a package set needs at least one package.
				parsedObject = parsePackageSet(element.getAttributes(), element.getSet(DeployXMLTags.PACKAGE));
			}
			// The pop above has already removed this container, so the stack top, if any, is its
			// parent.
			addParsedElement(localName, parsedObject);

			// Stop capturing content
			enableBuffer = false;
			// Capture stops at every container end, including a nested one, so text a parent has
			// after a child's end tag is not collected.
			buffer.setLength(0);
		}
	}


	/**
	 * SAX may split one text run into several calls, so chunks are appended rather than stored.
	 */
	public void characters(char[] characters, int start, int length) throws SAXException {
		// Only copy the characters if we are saving them
		if (enableBuffer) {
			// Only the given slice of the array is copied; the parser may reuse the array after
			// this call.
			this.buffer.append(characters, start, length);
		}
	}

	//--------------------------------------------------------------------------
	// Get the list of parsed elements.
	// These are the elements objects converted from XML
	// If the reader not complete, i.e., endDocument was not called,
	// this method will throw an IllegalStateException.
	//--------------------------------------------------------------------------
	public List getParsedResult() {
		// Returns a copy, so the caller's list stays intact after clear empties the internal one.
		if (completed) {
			return new ArrayList(elements);
		}
		// Asking before endDocument, or after clear, always fails.
		throw new IllegalStateException("Document not read.");
	}



    //--------------------------------------------------------------------------
    // Parse the action result from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected ActionResult parseActionResult(Attributes attributes,
											 DeployAction deployAction, List warnings)
		throws SAXException {

		// Start and stop attributes are read up front but checked later, inside the date parsing
		// block.
		String progressString = attributes.getValue(DeployXMLTags.ACTION_RESULT_IN_PROGRESS);
		String successfulString = attributes.getValue(DeployXMLTags.ACTION_RESULT_SUCCESSFUL);
		String startString = attributes.getValue(DeployXMLTags.ACTION_RESULT_START_TIME);
		String stopString = attributes.getValue(DeployXMLTags.ACTION_RESULT_STOP_TIME);

		// Checks run in this order, so a result lacking several fields reports only the first
		// missing one.
		if (progressString == null) {
			throw new SAXException("In no progress field in action result");
		} else if (successfulString == null) {
			throw new SAXException("No sucess field in action result");
		} else if (deployAction == null) {
			throw new SAXException("No deply action in action result");
		}

		// Boolean.valueOf is true only for "true" in any letter case; any other text, such as
		// "yes", gives false.
		boolean successful = Boolean.valueOf(successfulString).booleanValue();
		boolean inProgress = Boolean.valueOf(progressString).booleanValue();
		Date startTime = null;
		Date stopTime = null;

		// The SAXExceptions thrown inside this block are not ParseExceptions, so they pass through
		// the catch unchanged.
		try {
			if (startString == null) {
				throw new SAXException("No start time field in action result");
			}
			startTime = dateFormat.parse(startString);
			// A stop time is required and parsed only for finished results; an in-progress result
			// always gets a null stop time, even when the attribute is present.
			if (!inProgress) {
				if (stopString == null) {
					throw new SAXException("No stop time field in action result");
				}
				stopTime = dateFormat.parse(stopString);
			}
		} catch (ParseException exception) {
			// Any timestamp that does not match the date pattern ends up here, and the parser's
			// position detail is dropped.
			throw new SAXException("Invalid time stamp in action result");
		}
		// The warnings list may be null here.
		return new ActionResult(deployAction, successful, inProgress, warnings, startTime, stopTime);
    }

    //--------------------------------------------------------------------------
    // Parse the deploy action from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected DeployAction parseDeployAction(Attributes attributes,
								 SystemId system, List allSequences) 
		throws SAXException {
		// The active sequence comes from the "current" attribute.
		String name = attributes.getValue(DeployXMLTags.DEPLOY_ACTION_NAME);
		String seq = attributes.getValue(DeployXMLTags.DEPLOY_ACTION_SEQ);

		if (name == null) {
			throw new SAXException("No name field for deploy action");
		} else if (system == null) {
			throw new SAXException("No system for deploy action");
		} else if (seq == null) {
			throw new SAXException("No active sequence for deploy action");
		} else if ((allSequences == null) || (allSequences.size() < 1)) {
			throw new SAXException("No sequences defined for deploy action");
		}
		
		// Check for numeric format exception
		int activeSequence = 0;
		try {
			// For example, current="2" gives an active sequence of 2, while "two" or an empty
			// string fails here.
			activeSequence = Integer.parseInt(seq);
		} catch (NumberFormatException e) {
			throw new SAXException("Invalid active sequence " + seq + " for deploy action");
		}

		// The sequences are handed over in document order.
		return new DeployAction(system, name, activeSequence, allSequences);
    }



    //--------------------------------------------------------------------------
    // Parse the installation from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected Update parseInstallation(Attributes attributes, List packages, Parameters parameters)
    	throws SAXException {

		// An installation needs a type attribute, at least one package and a first parameters
		// child.
		String type = attributes.getValue(DeployXMLTags.INSTALLATION_TYPE);

		if (type == null) {
			throw new SAXException("No type field for installation");
		} else if ((packages == null) || (packages.size() == 0)) {
			throw new SAXException("No package associated with installation");
		} else if (parameters == null) {
			throw new SAXException("No parameters associated with installation");
		}

		// The last Update argument is always null when read from XML.
		return new Update(packages, type, parameters, null);
    }



    //--------------------------------------------------------------------------
    // Parse the installation record from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected Record parseInstallationRecord(Attributes attributes,
											 Update install, ActionResult result)
		throws SAXException {

		// The action result is mandatory. The record is built with the installation when one was
		// present and without it otherwise.
		if (result == null) {
			throw new SAXException("No action result associated with installation record.");
		} else if (install != null) {
			return new Record(install, result);
		} else {
			return new Record(result);
		}
    }


	


    //--------------------------------------------------------------------------
    // Parse the login from attributes and sub-objects
    //--------------------------------------------------------------------------
    protected Login parseLogin(Attributes attributes) throws SAXException {
		// Login is a leaf tag and is built from its attributes at the start tag; both name and
		// password must be present.
		String userName = attributes.getValue(DeployXMLTags.LOGIN_NAME);
		String password = attributes.getValue(DeployXMLTags.LOGIN_PASSWORD);
		
		if (userName == null) {
			throw new SAXException("No user name field in login");
		} else if (password == null) {
			throw new SAXException("No password field in login");
		}
		// The built login goes straight to the enclosing container, usually a system environment.
		return new Login(userName, password);
    }



    //--------------------------------------------------------------------------
    // Parse the operating system from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected OperatingSystem parseOperatingSystem(Attributes attributes, Set versions)
		throws SAXException {

		// An operating system needs id and platform attributes and at least one version child.
		String id = attributes.getValue(DeployXMLTags.OPERATING_SYSTEM_ID);
		String platform = attributes.getValue(DeployXMLTags.OPERATING_SYSTEM_PLATFORM);

		if (id == null) {
			throw new SAXException("No id field for operating system");
		} else if (platform == null) {
			throw new SAXException("No platform field for operating system");
		} else if ((versions == null) || (versions.size() < 1)) {
			throw new SAXException("No versions associate with operating system.");
		}
		// The versions set passed in is a fresh copy made by getSet.
		return new OperatingSystem(id, platform, versions);
    }




    //--------------------------------------------------------------------------
    // Parse the package from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected InstallPackage parsePackage(Attributes attributes, OperatingSystem os, Version version,
								 Parameters installOptions, Parameters removalOptions,
								 Parameters upgradeOptions,
								 Parameters portionParams,
								 Set dependencies) throws SAXException {

		// Depot is optional and decides which package class is built below.
		String id = attributes.getValue(DeployXMLTags.PACKAGE_ID);
		String sizeString = attributes.getValue(DeployXMLTags.PACKAGE_SIZE);
		String depot = attributes.getValue(DeployXMLTags.PACKAGE_DEPOT);

		// Install and upgrade options are not checked here; only the remove option set is
		// mandatory for every package.
		if (id == null) {
			throw new SAXException("No id field for package");
		} else if (sizeString == null) {
			throw new SAXException("No size field for package");
		} else if (os == null) {
			throw new SAXException("No operating system for package");
		} else if (version == null) {
			throw new SAXException("No version field for package");
		} else if (removalOptions == null) {
			throw new SAXException("No removal option field for package");
		}
		
		// The class is chosen by depot and options. With no depot, an InstallPackage is built and
		// any install or upgrade options are ignored. With a depot and at least one install or
		// upgrade option set, a DeployPackage is built. With a depot and neither, the package is
		// rejected.
		try {
			// For example, size="1024" gives 1024, while "1k" or an empty string reaches the
			// NumberFormatException handler.
			long packageSize = Long.parseLong(sizeString);

			// A package without dependency children gets an empty set instead of null.
			if (dependencies == null) {
				dependencies = new HashSet();
			}
			// An empty map results when the package has no portion parameters child.
			Map portionSizes = parsePackagePortions(portionParams);

			// Determine which package to create
			if (depot == null) {
				// No depot implies InstallPackage
				return new InstallPackage(id, os, version, removalOptions, dependencies,
				   						  packageSize, portionSizes);
			} else if ((installOptions != null) || (upgradeOptions != null)) {
				// Have an installation or upgrade option and depot
				return new DeployPackage(id, os, version, installOptions, removalOptions, upgradeOptions,
				   						 dependencies, packageSize, portionSizes, depot);
			} else {
				// A depot without install or upgrade options is invalid
				throw new SAXException("No install or upgrade options for deploy package");
			}
		} catch (NumberFormatException exception) {
			// A non-numeric size attribute is reported as a SAX error.
			throw new SAXException("Invalid size field for package");
		}
    }

	/**
	 * Parses the portion sizes of a package.
	 * @return Map of portion name keys with Long values
	 */
	private Map parsePackagePortions(Parameters params) {
		// Builds a map from portion name to Long size out of a parameters child with
		// parameters="portion". For example, core="100" and docs="20" give {core=100, docs=20}.
		Map portionSizes = new HashMap();

		// With no portion child, the empty map is returned.
		if (params != null) {
		    // The PARAMETERS node also maps the parameters item, which is a
		    // place holder for other params we don't care about.
			params.remove(DeployXMLTags.PARAMETERS);
		    // Every remaining attribute name is treated as a portion name, and its value is read
		    // as a long.
		    Iterator iteration = params.keys().iterator();
		    while (iteration.hasNext()) {
				String portion = (String) iteration.next();
				long size = params.getLong(portion);
				// The value is boxed because the map holds objects.
				portionSizes.put(portion, new Long(size));
		    }
		}

		// The map holds one entry for each remaining key of params.
		return portionSizes;
	}


    //--------------------------------------------------------------------------
    // Parse the package dependency from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected PackageDependency parsePackageDependency(Attributes attributes, Version version) 
		throws SAXException {

		// A dependency needs an id attribute and a version child.
		String id = attributes.getValue(DeployXMLTags.PACKAGE_DEPENDENCY_ID);

		if (id == null) {
			throw new SAXException("No id field for package dependency");
		} else if (version == null) {
			throw new SAXException("No version field for package dependency");
		}
		// The version is the first version child of the dependency element.
		return new PackageDependency(id, version);
    }


    //--------------------------------------------------------------------------
    // Parse the package set from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected PackageSet parsePackageSet(Attributes attributes, Set packages) throws SAXException {
		
		// A package set needs an id attribute and at least one package child.
		String id = attributes.getValue(DeployXMLTags.PACKAGE_SET_ID);

		if (id == null) {
			throw new SAXException("No id field for package set");
		} else if (packages == null) {
			throw new SAXException("No packages associated with package set");
		}
		// Duplicate packages have already collapsed in the set built by getSet.
		return new PackageSet(id, packages);
    }


    //--------------------------------------------------------------------------
    // Parse the parameters from attributes and sub-objects
    //--------------------------------------------------------------------------
    protected Parameters parseParameters(Attributes attributes) throws SAXException {
		// Every attribute is copied under its qualified name, including the selector attribute.
		// For example, name="install" force="yes" gives the keys name and force, and getParam
		// later matches on the name entry.
		Parameters parameters = new Parameters();
		// An element with no attributes yields an empty Parameters.
		for (int x = 0; x < attributes.getLength(); x++) {
			String key = attributes.getQName(x);
			String value = attributes.getValue(x);
			// Each attribute name occurs once in a start tag, so no key is overwritten.
			parameters.set(key,value);
		}
		// The result is attached to the enclosing container at the start tag.
		return parameters;
    }

    //--------------------------------------------------------------------------
    // Parse the sequence from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected Sequence parseSequence(Attributes attributes) throws SAXException {
		// A sequence needs a numeric stage attribute and a type attribute; every other attribute
		// name is a stage name.
		String stage = attributes.getValue(DeployXMLTags.SEQUENCE_STAGE);
		String type = attributes.getValue(DeployXMLTags.SEQUENCE_TYPE);
		if (stage == null) {
			// The stage is checked before the type, so a sequence missing both reports the stage.
			throw new SAXException("No stage defined for sequence");
		}
		
		// Check for number format exception
		int currentStage = -1;
		try {
			// For example, stage="1" gives a current stage of 1.
			currentStage = Integer.parseInt(stage);
		} catch (NumberFormatException exception) {
			throw new SAXException("Stage not a valid integer value");
		}
		
		// The type is checked only after the stage has parsed.
		if (type == null) {
			throw new SAXException("No type defined for sequence");
		}

		// Only attribute names are kept; their values are ignored.
		List sequenceList = new LinkedList();
		for (int x = 0; x < attributes.getLength(); x++) {

			String key = attributes.getQName(x);
			// We ignore the stage & type attributes since
			// they are not stage names
			if (!(key.equals(DeployXMLTags.SEQUENCE_STAGE) || key.equals(DeployXMLTags.SEQUENCE_TYPE))) {
				// All names other than stage and type are taken as stage names.
				sequenceList.add(key);
			}
		}
		// The TreeSet sorts stage names alphabetically, whatever their order in the start tag. For
		// example, stage="1" type="t" install="" copy="" gives stage 1 and the set {copy,
		// install}.
		return new MutableSequence(type, currentStage, new TreeSet(sequenceList));

    }

    //--------------------------------------------------------------------------
    // Parse the system environment from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected SystemEnvironment parseSystemEnvironment(Attributes attributes,
										     SystemId system,
											 Login login, 
											 OperatingSystem operatingSystem, 
											 Set packages,
											 Parameters properties) throws SAXException {
		// Username and Password can be optional
		if (system == null) {
			// The system id is the only required part of a system environment.
			throw new SAXException("No system ID for system environment");
		}
	
		if (login == null) {
			// Missing login, operating system and package parts are replaced by shared defaults,
			// so consumers never receive null for these.
			login = Login.INVALID_LOGIN;
		}
		if (operatingSystem == null) {
			operatingSystem = OperatingSystem.UNKNOWN_OS;
		}
		if (packages == null) {
			// A system environment without package children gets an empty set.
			packages = new HashSet();
		}
		// The properties come from the first parameters child and are passed on even when null.
		return new SystemEnvironment(system, login, operatingSystem, packages, properties);
    }



    //--------------------------------------------------------------------------
    // Parse the system id from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected SystemId parseSystemId(Attributes attributes) throws SAXException {
		// A system id needs an ipaddress attribute, a name attribute or both.
		String ipString = attributes.getValue(DeployXMLTags.SYSTEM_ID_IP);
		String name = attributes.getValue(DeployXMLTags.SYSTEM_ID_NAME);
		if ((ipString == null) && (name == null)) {
			throw new SAXException("No IP or DNS name fields for system id.");
		}
	
		try {
			// An empty ipaddress counts as absent, so the name alone is used.
			if ((ipString == null) || (ipString.length() <= 0)) {
				return new SystemId(name);
			} else {
				// A non-numeric part of the address raises NumberFormatException, which is turned
				// into a SAX error below.
				byte[] ip = CommonParser.parseIpAddress(ipString);
				if (name != null) {
					// When both are present, the id carries the address and the name.
					return new SystemId(ip, name);
				}
				return new SystemId(ip);
			}
		} catch (NumberFormatException exception) {
			// The message includes the whole ipaddress string.
			throw new SAXException("Non-number field '" + ipString + "' in IP address. ");
		}
    }




    //--------------------------------------------------------------------------
    // Parse the version from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected Version parseVersion(Attributes attributes) throws SAXException {
		// The version text comes from the "value" attribute.
		String versionString = attributes.getValue(DeployXMLTags.VERSION_VALUE);
	
		if (versionString == null) {
			// A version element without that attribute is rejected.
			throw new SAXException("No version field");
		}
	
		try {
			// CommonParser turns the text into a Version; a non-numeric part is reported as a SAX
			// error.
			return CommonParser.parseVersion(versionString);
		} catch (NumberFormatException exception) {
			// The underlying NumberFormatException message is not passed on.
			throw new SAXException("Invalid version string field");
		}
    }



    //--------------------------------------------------------------------------
    // Parse the warning from the attributes and sub-objects
    //--------------------------------------------------------------------------
    protected Warning parseWarning(Attributes attributes, String description, 
								   Parameters parameters) throws SAXException {

		// A warning needs a description, a type and a severity; the resource bundle is optional.
		String type = attributes.getValue(DeployXMLTags.WARNING_TYPE);
		String severityString = attributes.getValue(DeployXMLTags.WARNING_SEVERITY);

		// The description comes from the first description child and is checked first.
		if (description == null) {
			throw new SAXException("No description type field");
		} else if (type == null) {
			throw new SAXException("No warning type field");
		} else if (severityString == null) {
			throw new SAXException("No warning is critical field");
		}

		// Map the severity string back to an integer type
		int severityValue = -1;
		// Severity names map to 0 for info, 1 for warning and 2 for critical; the comparison is
		// case-sensitive, so "Critical" is rejected.
		if (severityString.equals(DeployXMLTags.WARNING_SEVERITY_INFO)) {
			severityValue = 0;
		} else if (severityString.equals(DeployXMLTags.WARNING_SEVERITY_WARNING)) {
			severityValue = 1;
		} else if (severityString.equals(DeployXMLTags.WARNING_SEVERITY_CRITICAL)) {
			// The severity values rise with seriousness, from info up to critical.
			severityValue = 2;
		} else {
			// Any severity text outside the three names ends the parse.
			throw new SAXException("Invalid warning critical field");
		}

		// The resource bundle may be absent, in which case null is passed on.
		String resourceBundle = attributes.getValue(DeployXMLTags.WARNING_RESOURCE_BUNDLE);

		if (type == null) {
			throw new SAXException("No resource bundle field");
		}

		// Get fields from the parameters
		Object[] fields = DeployXMLWriter.getParameterFields(parameters);

		// The fields come from the warning's first parameters child, converted by DeployXMLWriter.
		return new Warning(type, fields, resourceBundle, description, severityValue);
    }



    //--------------------------------------------------------------------------
    // Wrapper method for the stack pop
    //--------------------------------------------------------------------------
	private Element popElementStack() {
		// endElement pops only for the same tag set that startElement pushes, so in a well-formed
		// document each pop matches the push of the same element.
		return (Element) elementStack.pop();
    }


	/**
	 * Leaf tags are built at once from their attributes and attached to the open container;
	 * container tags only open a new Element. All the tag names differ, so at most one branch
	 * matches any start tag.
	 */
	public void startElement(String namespaceURI, String localName, String qName,
							 Attributes attributes) throws SAXException {

		// A parse error in a leaf tag throws here and stops the whole document.
		if (localName.equals(DeployXMLTags.LOGIN)) {
			addParsedElement(localName, parseLogin(attributes));
		}

		// Several parameters elements may belong to one container; each one is appended to the
		// same list.
		if (localName.equals(DeployXMLTags.PARAMETERS)) {
			addParsedElement(localName, parseParameters(attributes));
        }

		// The system id is attached to the enclosing system environment or deploy action.
		if (localName.equals(DeployXMLTags.SYSTEM_ID)) {
			addParsedElement(localName, parseSystemId(attributes));
        }

		// Sequences are collected in document order for the enclosing deploy action.
		if (localName.equals(DeployXMLTags.SEQUENCE)) {
			addParsedElement(localName, parseSequence(attributes));
        }

		// A version is attached to whichever container is open, such as an operating system,
		// package or dependency.
		if (localName.equals(DeployXMLTags.VERSION)) {
			addParsedElement(localName, parseVersion(attributes));
        }

	 	// Only these elements are pushed onto the stack
        if (localName.equals(DeployXMLTags.SYSTEM_ENVIRONMENT) ||
			localName.equals(DeployXMLTags.WARNING) ||
			localName.equals(DeployXMLTags.WARNING_DESCRIPTION) ||
			localName.equals(DeployXMLTags.DEPLOY_ACTION) ||
			localName.equals(DeployXMLTags.ACTION_RESULT) ||
			localName.equals(DeployXMLTags.PACKAGE) ||
			localName.equals(DeployXMLTags.OPERATING_SYSTEM) ||
			localName.equals(DeployXMLTags.INSTALLATION) ||
			localName.equals(DeployXMLTags.INSTALLATION_RECORD) ||
			localName.equals(DeployXMLTags.PACKAGE_DEPENDENCY) ||
			localName.equals(DeployXMLTags.PACKAGE_SET)) {

			// Push a new element onto the stack
			addStackElement(localName, attributes);

			// Accept the contents if required
			enableBuffer = true;
		}
	}


    //-------------------------------------------------------------------------
    // Helper class to save hierarchial data about an element, in addistion
    // to saving the element itself.
    //-------------------------------------------------------------------------
    private static class Element {
		/**
		 * Maps NAME to the tag name, ATTRIBUTES to a copy of the start tag's attributes, and each
		 * child tag name to a LinkedList of built children in document order.
		 */
		Map memberElements;

		/**
		 * Built at a container's start tag; children are added later through add.
		 */
		public Element(String name, Attributes attributes) {
			memberElements = new HashMap();
		  	memberElements.put(NAME, name);

			// Add attribute elements
			String id = attributes.getValue("id");
			// SAX parsers may reuse the Attributes object after startElement returns, so a copy is
			// kept for use at the end tag.
			memberElements.put(ATTRIBUTES, new AttributesImpl(attributes));
		}

		//----------------------------------------------------------------------
		// Add a member object to the element
		//----------------------------------------------------------------------
		public void add(String name, Object element) {
			// The list for a tag name is created on its first child, so a tag with no children has
			// no entry and getMembers returns null for it.
			List elementList = (List)memberElements.get(name);
			if (elementList == null) {
				elementList = new LinkedList();
				memberElements.put(name, elementList);
			}
			// Children keep their document order.
			elementList.add(element);
		}

		//----------------------------------------------------------------------
		// Get the attributes for the element
		//----------------------------------------------------------------------
		public Attributes getAttributes() {
			// Returns the copy saved at the start tag.
			return (Attributes)memberElements.get(ATTRIBUTES);
		}

		//----------------------------------------------------------------------
		// Get the deploy action
		//----------------------------------------------------------------------
		public DeployAction getDeployAction() {
			// Returns the first deploy action child, or null if there is none.
			return (DeployAction) getMember(DeployXMLTags.DEPLOY_ACTION, 0);
		}

		//----------------------------------------------------------------------
		// Get the installation
		//----------------------------------------------------------------------
		public Update getInstallation() {
			// Returns the first installation child, or null if there is none.
			return (Update) getMember(DeployXMLTags.INSTALLATION, 0);
		}

		//----------------------------------------------------------------------
		// Get the login
		//----------------------------------------------------------------------
		public Login getLogin() {
			// Returns the first login child, or null if there is none.
			return (Login) getMember(DeployXMLTags.LOGIN, 0);
		}
		//----------------------------------------------------------------------
		// Gets a member of the class.
		// if there is no such member, returns null
		//----------------------------------------------------------------------
		public Object getMember(String name, int index) {
			// Returns null both when the tag never occurred and when the index is past the end of
			// its list.
			List memberList = (List) memberElements.get(name);
			if (memberList != null) {
				try {
					return memberList.get(index);
				} catch (IndexOutOfBoundsException exception) {
					return null;
				}
			} else {
				return null;
			}
		}

		//----------------------------------------------------------------------
		// Get the number of element members of a given type
		//----------------------------------------------------------------------
		public int getMemberCount(String name) {
			// Returns 0 for a tag that never occurred.
			List memberList = (List) memberElements.get(name);
			if (memberList != null) {
				return memberList.size();
			}
			return 0;
		}

		//----------------------------------------------------------------------
		// Get the list of element members of a given type
		//----------------------------------------------------------------------
		public List getMembers(String name) {
			// Returns the live list, not a copy, or null when no child of that tag was added.
			return (List) memberElements.get(name);
		}
		//----------------------------------------------------------------------
		// Get the operating system
		//----------------------------------------------------------------------
		public OperatingSystem getOS() {
			// Returns the first operating system child, or null if there is none.
			return (OperatingSystem) getMember(DeployXMLTags.OPERATING_SYSTEM, 0);
		}

		//----------------------------------------------------------------------
		// Get the package
		//----------------------------------------------------------------------
		public InstallPackage getPackage() {
			// Returns the first package child, or null if there is none.
			return (InstallPackage) getMember(DeployXMLTags.PACKAGE, 0);
		}

		//----------------------------------------------------------------------
		// Get a parameters object values
		//----------------------------------------------------------------------
		public Parameters getParam() {
			// Returns the first parameters child, regardless of its selector attribute.
			return (Parameters) getMember(DeployXMLTags.PARAMETERS, 0);
		}

		//----------------------------------------------------------------------
		// Get the options for an installation etc
		//----------------------------------------------------------------------
		public Parameters getParam(String key, String value) {

			// Returns the first parameters child whose attribute key equals value, checked in
			// document order. Children lacking that key are skipped, and the comparison is
			// case-sensitive.
			List allParameters = getMembers(DeployXMLTags.PARAMETERS);
			if (allParameters == null) {
				return null;
			}

			Iterator iteration = allParameters.iterator();
			while (iteration.hasNext()) {
				Parameters param = (Parameters) iteration.next();
				// A parameters child without this key gives null here and is passed over.
				String paramValue = param.get(key);
				if (paramValue != null) {
					if (paramValue.equals(value)) {
						return param;
					}
				}
			}
			// Returns null when no parameters child matches.
			return null;
		}

		//----------------------------------------------------------------------
		// Get the result
		//----------------------------------------------------------------------
		public ActionResult getResult() {
			// Returns the first action result child, or null if there is none.
			return (ActionResult) getMember(DeployXMLTags.ACTION_RESULT, 0);
		}

		//----------------------------------------------------------------------
		// Get all members of a given type as a set
		//----------------------------------------------------------------------
		public Set getSet(String name) {
			// The set is a fresh HashSet, so duplicates by equals collapse and document order is
			// lost.
			List memberList = getMembers(name);
			if (memberList != null) {
				// Changing the returned set does not affect the Element's own list.
				return new HashSet(memberList);
			}
			return null;
		}

		//----------------------------------------------------------------------
		// Get the system ID
		//----------------------------------------------------------------------
		public SystemId getSystemId() {
			// Returns the first system id child, or null if there is none.
			return (SystemId) getMember(DeployXMLTags.SYSTEM_ID, 0);
		}

		//----------------------------------------------------------------------
		// Get the system version
		//----------------------------------------------------------------------
		public Version getVersion() {
			// Returns the first version child, or null if there is none.
			return (Version) getMember(DeployXMLTags.VERSION, 0);
		}
        }

}
