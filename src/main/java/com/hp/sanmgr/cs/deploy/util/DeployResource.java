package com.hp.sanmgr.cs.deploy.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * DeployResource is a wrapper Class around the Java API
 * properties classes to retrieve properties from a resource.
 * This class also allows the filename to be passed in at runtime.
 */
public class DeployResource {
  private String name;
  /**
   * Held by each instance and loaded again when a different locale is requested.
   */
  private ResourceBundle bundle;
  private Locale bundleLocale;
  private static ClassLoader classLoader;
  private static Locale locale; 
  private ClassLoader jarClass = null;

  static {
    classLoader = ClassLoader.getSystemClassLoader();
    locale = Locale.getDefault();
  }

  /**
   * Default constructor
   */
  public DeployResource() {
  }

  /**
   * Constructor
   */
  public DeployResource(String name) {
    // Sets the bundle name used by this instance.
    this.name = name;
  }

  /**
   * Constructor
   */
  public DeployResource(String name, ClassLoader jarclass) {
    this.name = name;
    this.jarClass = jarclass;
  }

  /**
   * Based on the Locale passed in, locate a
   * properties class, and get the property
   *
   * @param key is the property key to retrieve
   * @param locale is the Locale to use
   *
   * @return the String value from the property class,
   * or a default message if the file or key is not found
   */

  public String getString(String key, Locale locale) {
    String str = null;

    // The bundle is loaded again whenever the locale differs from the one it was loaded with.
    if (bundle == null || !Objects.equals(locale, bundleLocale)) {
      try {
        if(jarClass != null)
          bundle = ResourceBundle.getBundle(name, locale, jarClass);
        else
          bundle = ResourceBundle.getBundle(name, locale, classLoader);
        bundleLocale = locale;
      }
      catch (MissingResourceException e) {
        // The bundle is not replaced after a failed load, so the next call tries to load it again.
        return noFile();
      }
    }

    try {
      str = bundle.getString(key);
    } catch (MissingResourceException e) {
      return noResource(key);
    }
    return str;
  }

  /**
   * Based on the current locale, retrieve the
   * property key
   *
   * @param key is the property key to retrieve
   *
   * @return the String value from the property class,
   * or a default message if the file or key is not found
   */
  public String getString(String key) {
    return getString(key, locale);
  }

  /**
   * Based on the current locale, retrieve property keys
   *
   * @param key is the property key to retrieve
   *
   * @return the String array from the property class,
   * or a one-element array with a default message if not found
   */
  public String[] getStringArray(String key) {
    try {
      if (bundle == null || !Objects.equals(locale, bundleLocale)) {
        if(jarClass != null)
          bundle = ResourceBundle.getBundle(name, locale, jarClass);
        else
          bundle = ResourceBundle.getBundle(name, locale, classLoader);
        bundleLocale = locale;
      }
      return bundle.getStringArray(key);
    }
    catch (MissingResourceException e) {
      // A missing key also ends here, so the caller gets the no-file message rather than the
      // per-key one.
      String[] s = new String[1];
      s[0] = noFile();
      return s;
    }
  }

  /**
   * Given a MessageFormat pattern ({0}, {1}..), pass in the
   * values as an array of strings.  This function
   * will format the string using them.
   *
   * @param pattern - the MessageFormat pattern to use
   * @param parms - an array of values specified
   *
   * @return a formatted string
   */
  public String formatString(String pattern, String parms[]) {
    MessageFormat form = new MessageFormat(pattern);
    // A String[] is an Object[], so the array is passed straight on as the format arguments.
    Object[] obj = parms;
    return form.format(obj);
  }

  /**
   * @param pattern - the MessageFormat pattern to use
   * @param parms - a single value
   *
   * @return a formatted string
   */
  public String formatString(String pattern, String parms) {
    MessageFormat form = new MessageFormat(pattern);
    // Wraps the single value so it fills {0}: pattern "Host {0} added" with "a" gives "Host a
    // added".
    Object[] obj = { parms };
    return form.format(obj);
  }

  /**
   * Returns the locale
   *
   * @return a locale
   */
  public Locale getLocale() {
    return locale;
  }

  /**
   * Set the locale to a valid locale.
   *
   * @param locale a valid locale
   */
  public void setLocale(Locale locale) {
    DeployResource.locale = locale;
  }

  /**
   * Default message to return if no resource file available.
   */
  public String noFile() {
    return new String("Deploy resource file not found");
  }

  /**
   * Default message to return if no resource type available.
   */
  public String noResource(String key) {
    return new String("Cannot get message from resource file for key " + key);
  }

  public static void main(String[] args) {
  }
}
