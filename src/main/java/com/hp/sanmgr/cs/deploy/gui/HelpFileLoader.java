package com.hp.sanmgr.cs.deploy.gui;

import com.hp.phluid.Resource;
import com.hp.sanmgr.cs.deploy.ui.DeployClientFactory;
import com.hp.sanmgr.cs.util.logger.LoggerIF;

import java.awt.Window;
import java.net.URL;
import java.util.Vector;

import oracle.help.Help;
import oracle.help.library.helpset.HelpSet;

/**
 * This class loads the help for this application.
 */

public class HelpFileLoader {
  private static HelpFileLoader helpFileLoader = null;
  /**
   * Fixed menu position handed out by getInsertIndex.
   */
  private static final int INSERT_INDEX = 1;
  public LoggerIF log = null;
  /**
   * Shared by every instance and changed only under the class lock in setActivationWindow. It is
   * volatile so reads outside the lock see the latest window.
   */
  private static volatile Window activationWindow = null;
  private HelpComponent DeployHelpItem = null;

  // a vector of items we have ready to insert into the help menu
  private Vector helpComponentList = new Vector();

  private static final Resource res = new Resource(
      "com.hp.sanmgr.cs.deploy.gui.resource.HelpFileLoader");

  /**
   * Creates the shared loader on first call. If the constructor throws, the field stays null, null
   * is returned, and the next call tries again.
   */
  public static HelpFileLoader getHelpViewerInstance() {
    if (helpFileLoader == null)
      try {
        helpFileLoader = new HelpFileLoader();
        helpFileLoader.initialize();
      } catch (Exception e) {
        DeployClientFactory.getLog().always(res.getString("error_help_init"), e);
      }

    return helpFileLoader;
  }

  public HelpFileLoader() {
    log = DeployClientFactory.getLog();
  }

  public HelpFileLoader(LoggerIF log) {
    this.log = log;
  }

  /**
   * Loads the framework help jar named in the resource bundle, looked up under "help/". Any
   * failure is reported through error() and leaves the list unchanged, so no exception escapes.
   */
  public void initialize() {

    // Starts as "" so the error message can show whichever names were read before the failure.
    String jar_file = "";
    String help_set_file = "";
    String errorMsg;

    try {
      // the last param (homepage) isn't used by this class
      jar_file = res.getString("^framework_jar_file_name");
      help_set_file = res.getString("^framework_help_set_file_name");
      DeployHelpItem = createHelpComponentItem(jar_file, help_set_file,
          null, null);
      // A null result means the help set could not be built, so the list never holds null entries.
      // Each successful call appends another entry, and findHelpComponent returns the first match,
      // so a repeated jar name shadows later entries.
      if (DeployHelpItem != null)
        helpComponentList.add(DeployHelpItem);
    } catch (Exception e) {
      errorMsg = "Error initializing help: " + e.toString()
          + "\n  help_jar_file_name: " + jar_file
          + "\n  help_set_file: " + help_set_file;
      error(errorMsg, "HelpFileLoader.initialize()");
    }
  }

  /**
   * @param jar_path is the full path (including the actual .jar filename)
   *                 location of where the jar file can be found on the computer
   * @param help_set_file the name of the helpset .hs file within the jar file
   */
  public void initialize(String jar_path, String help_set_file) {

    String errorMsg;

    // Unlike the no-argument form, jar_path is used as given rather than being put under "help/".
    try {
      DeployHelpItem = createHelpComponentItemDirectPath(jar_path,
          help_set_file);
      if (DeployHelpItem != null)
        helpComponentList.add(DeployHelpItem);
    } catch (Exception e) {
      errorMsg = "Error initializing help: " + e.toString()
          + "\n  help_jar_file_path: " + jar_path
          + "\n  help_set_file: " + help_set_file;
      error(errorMsg, "HelpFileLoader.initialize()");
    }
  }

  /**
   * Creates menu item.
   * 
   * @param jarFileName is the name of the jar file, or its full path when
   * directPath is set
   * @param helpSetFileName the name of the helpset .hs file within the jar file
   * @param menuItemName is the text name for the new menu item
   * @param homePage is the page to display when showing help from menu item
   * @param directPath whether there's a direct path to the jar file
   */
  private HelpComponent createHelpComponentItem(String jarFileName,
      String helpSetFileName, String menuItemName, String homePage,
      boolean directPath) {

    // Any failure, such as a malformed URL or an unreadable jar or help set, is printed to stderr
    // and yields null instead of an exception.
    try {
      HelpSet helpSet = null;
      Help help = null;

      // For example, jarFileName "x.jar" and helpSetFileName "y.hs" give
      // "jar:file:help/x.jar!/y.hs". With directPath the "help/" prefix is dropped and the path is
      // used as given.
      String helpFileName = (directPath ? "jar:file:" : "jar:file:help/")
          + jarFileName + "!/" + helpSetFileName;

      URL hsURL = new URL(helpFileName);
      if (hsURL != null)
        helpSet = new HelpSet(hsURL);

      if (helpSet != null) {
        help = new Help(false, true, true);
        help.addBook(helpSet);
      }

      if (helpSet == null)
        return null;
      else
        return new HelpComponent(helpSet, help, jarFileName,
            menuItemName, homePage);

    } catch (Exception e) {
      System.err.println("Exception initilizing help system:");
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The jar name is relative to "help/".
   */
  private HelpComponent createHelpComponentItem(String jarFileName,
      String helpSetFileName, String menuItemName, String homePage) {
    return createHelpComponentItem(jarFileName, helpSetFileName,
        menuItemName, homePage, false);
  }

  /**
   * The jar path is used as given, with no menu title or home page.
   */
  private HelpComponent
      createHelpComponentItemDirectPath(String jarFilePath,
          String helpSetFileName) {
    return createHelpComponentItem(jarFilePath, helpSetFileName, null,
        null, true);
  }

  /**
   * 
   * @return Index to insert help menu at.
   */
  public int getInsertIndex() {
    return INSERT_INDEX;
  }

  /*
   * Search the help component list for an entry for the jar file. If
   * the entry isn't there, return null. If it is there, return the
   * HelpComponent object.
   */
  private HelpComponent findHelpComponent(String jarFileName) {
    // Linear search by exact, case-sensitive name. jarFileName must not be null.
    for (int i = 0; i < helpComponentList.size(); i++) {
      HelpComponent hc = (HelpComponent) helpComponentList.elementAt(i);
      if (hc.jarFileName.compareTo(jarFileName) == 0)
        return hc;
    }
    return null;
  }

  /**
   * Only one client window is registered with Help at a time, and a new window replaces the
   * previous one. The class lock is used because activationWindow is static and shared. A null
   * window only unregisters the current one.
   */
  public void setActivationWindow(Window window, String jarFileName) {
    synchronized (HelpFileLoader.class) {
      if (window == null) {
        Help.unregisterClientWindow(activationWindow);
        return;
      }

      // we are getting a new window sequence
      if (activationWindow != null) {
        // The old window is unregistered before replacement so it does not stay registered
        // alongside the new one.
        Help.unregisterClientWindow(activationWindow);
      }

      activationWindow = window;
      Help.registerClientWindow(window);
    }
  }

  /**
   * @param win the AWT Window
   */
  public void setActivationWindow(Window win) {
    setActivationWindow(win, res.getString("^framework_jar_file_name"));
  }

  /**
   * Display the help home page of the framework help jar file.
   * 
   * @return true if successful
   */
  public boolean showHelp() {
    // Returns false both when no help was loaded for the framework jar and when reading the
    // resources throws.
    boolean status = false;
    try {
      // display the help file and the URL
      status = showContext(res.getString("^framework_jar_file_name"),
          res.getString("^home_page"));
    } catch (Exception exp1) {
      String errorMsg = "Error - Error running showHelp/showContext: "
          + exp1.getMessage();
      error(errorMsg, "HelpFileLoader.showHelp()");
    }
    return status;
  }

  /**
   * Display the given help context of the framework help jar file.
   * 
   * @return true if successful
   */
  public boolean showContext(String strContext) {
    // Returns false both when no help was loaded for the framework jar and when reading the
    // resources throws.
    boolean status = false;

    try {
      status = showContext(res.getString("^framework_jar_file_name"),
          strContext);
    } catch (Exception exp1) {
      String errorMsg = "Error - Error running showHelp/showContext: "
          + exp1.getMessage();
      error(errorMsg, "HelpFileLoader.showContext()");
    }
    return status;
  }

  /**
   * Display specific help page given a jar file and context
   * 
   * @param jarFileName the name of the jar file
   * @param strContext the sub url page to display
   * @return true if successful
   */
  public boolean showContext(String jarFileName, String strContext) {

    // Returns false and shows nothing when no help was loaded under jarFileName. A null strContext
    // opens the navigator instead of a topic.
    HelpComponent helpComp;

    helpComp = findHelpComponent(jarFileName);
    if (helpComp != null) {
      Help help = helpComp.help;
      // if no context is specified, bring up the help navigator
      if (strContext == null) {
        help.showNavigatorWindow();
      }
      // display the help file and the URL
      else {
        help.showTopic(helpComp.helpSet, strContext);
      }
      return true;
    }
    return false;
  }

  /**
   * Display error string.
   * 
   * @param msg is the error message
   * @param func is the (optional) function/method where the error occurred
   */
  private void error(String msg, String func) {
    // Falls back to standard output when the loader was built with a null logger. In that case
    // func must not be null.
    if (log != null)
      log.medium(msg, func);
    else {
      if (func.length() > 0) {
        System.out.println("\nError in code: " + func + "\n" + msg);
      } else {
        System.out.println("\n" + msg);
      }
    }
  }

  /**
   * One loaded help set with its viewer, keyed by jarFileName in findHelpComponent.
   */
  private class HelpComponent {
    HelpSet helpSet = null;

    Help help = null;
    String jarFileName;
    String menuItemTitle;
    String homePage;

    HelpComponent(HelpSet helpSet, Help help, String jarFileName,
        String menuItemTitle, String homePage) {
      this.helpSet = helpSet;
      this.help = help;
      this.jarFileName = jarFileName;
      this.menuItemTitle = menuItemTitle;
      this.homePage = homePage;
    }
  }
}
