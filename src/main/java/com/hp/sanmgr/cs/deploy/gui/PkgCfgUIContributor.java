package com.hp.sanmgr.cs.deploy.gui;

import com.hp.sanmgr.cs.cfg.framework.Configuration;

import javax.swing.JPanel;

/**
  interface to construct, manage and close the ui provided by
  the package for configuration handling.
*/
public interface PkgCfgUIContributor {
  /**
   * init builds the package's panel and reports user edits to listener.
   */
  public JPanel init(String ip, PkgCfgChangeListener listener);
  public boolean isContentChanged();
  public Configuration getConfig();
  public void close();
}
