package com.hp.sanmgr.cs.deploy.common.config;

import com.hp.sanmgr.cs.cfg.framework.AbstractProperty;
import com.hp.sanmgr.cs.cfg.framework.Descriptor;

/**
 * Configuration property whose value is any serializable object, such as a
 * PropertyDB or a ServiceDescriptor.
 */
public class SerializableObjectProperty extends AbstractProperty
{
  /**
   * Constructor.
   * @param descriptor The descriptor for this property.
   * @param value The value for this property.
   */
  public SerializableObjectProperty(Descriptor descriptor, Object value)
  {
    super(descriptor, value);
  }
}
