// Stand-in for the configuration framework's encoder type of a property (a type only here).
package com.hp.sanmgr.cs.cfg.framework;

public interface EncodableContentHandler {
}
