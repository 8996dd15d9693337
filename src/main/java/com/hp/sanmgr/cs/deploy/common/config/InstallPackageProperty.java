package com.hp.sanmgr.cs.deploy.common.config;

import com.hp.sanmgr.cs.cfg.framework.AbstractProperty;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;
import com.hp.sanmgr.cs.cfg.framework.EncodableContentHandler;
import com.hp.sanmgr.cs.deploy.common.InstallPackage;

/**
 * Base configuration property that represents an installable package.
 */
public class InstallPackageProperty extends AbstractProperty
{
  /**
   * Constructor.
   * @param descriptor The descriptor for this property.
   * @param pkg The value for this property.
   */
  public InstallPackageProperty(Descriptor descriptor, InstallPackage pkg)
  {
    // The package itself is held as the value; nothing is copied here.
    super(descriptor, pkg);
  }

  /**
   * Create a copy of this property's value.  Not supported for packages.
   * @exception CloneNotSupportedException Always thrown.
   */
  public Object cloneValue()
    throws CloneNotSupportedException
  {
    //  We will not allow the packages to change
    throw new CloneNotSupportedException();
  }

  /**
   * Encode the contents of this property.  Not supported for packages.
   * @exception UnsupportedOperationException Always thrown.
   */
  public String encode()
  {
    // Any code that encodes this property will get this exception.
    throw new UnsupportedOperationException();
  }

  /**
   * Get a encodable content handler object for this property.  Not supported for packages.
   * @exception UnsupportedOperationException Always thrown.
   */
  public EncodableContentHandler getContentHandler()
  {
    // Any code that asks for a content handler will get this exception.
    throw new UnsupportedOperationException();
  }

  /**
   * Get a class supported by this property.  Note, this method is provided to aid
   * in introspecting configuration properties.
   */
  public Class getValueClass()
  {
    // The class is loaded on the first call and cached. Concurrent first calls may each load it,
    // but both get the same Class.
    if (installPackageClass == null)
      installPackageClass = classForName("com.hp.sanmgr.cs.deploy.common.InstallPackage");
    return (installPackageClass);
  }

  /**
   * Gets the value as a InstallPackage.
   */
  public InstallPackage packageValue()
  {
    return ((InstallPackage) super.getValue());
  }

  // Performs a Class.forName on the provided name, redirecting
  // ClassNotFoundException to NoClassDefFoundError.
  private static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // This turns the checked exception into an error, so callers need no throws clause. It is
      // raised only when InstallPackage cannot be loaded.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private static Class installPackageClass;
}
